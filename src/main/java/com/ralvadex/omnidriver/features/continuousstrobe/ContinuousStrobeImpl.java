package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Base of the continuous strobe features; the FPGA ones keep the delay in FPGA registers.
 */
public abstract class ContinuousStrobeImpl extends FPGAImpl implements ContinuousStrobeGUIProvider {

    public ContinuousStrobeImpl(USBInterface usbInt) {
        super(usbInt);
    }
}
