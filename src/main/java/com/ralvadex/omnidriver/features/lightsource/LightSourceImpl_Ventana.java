/*
 * Reports light sources for a Ventana by probing once whether reading the enable state of source 0
 * on module 0 succeeds: success means one module with one source, and any IOException means none.
 */
package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.ventana.Ventana;

import java.io.IOException;

public class LightSourceImpl_Ventana extends LightSourceImpl_OBP {

    /**
     * Java runs this initializer right after the superclass constructor returns, so the probe uses
     * the set-up base and its result stays fixed for the instance.
     */
    private final boolean laserFound = probeLaser();

    public LightSourceImpl_Ventana(Ventana spectrometer, USBInterface usb) {
        super(spectrometer, usb);
    }

    @Override
    public int getLightSourceModuleCount() throws IOException {
        if (isLaserFound()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getLightSourceCount(int module) throws IOException {
        if (isLaserFound() && 0 == module) {
            return 1;
        } else {
            return 0;
        }
    }

    protected final boolean isLaserFound() {
        return laserFound;
    }
    
    protected final boolean probeLaser() {
        try {
            getLightSourceEnable(0, 0);
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }
}
