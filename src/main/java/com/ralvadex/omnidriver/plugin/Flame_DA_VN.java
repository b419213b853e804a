/*
 * Presents the Flame's VIS/NIR light source as a plug-in. It holds one
 * VIS_NIR_LightSourceImpl_Flame built on the given USB interface and hands every
 * VIS_NIR_LightSource call to it unchanged, exceptions included. That same object is the plug-in's
 * only GUI feature, so panel and API callers act on one light source.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSource;
import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSourceImpl_Flame;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * The Flame's VIS/NIR light source accessory: its two lamps sit behind pots on the
 * spectrometer's I2C bus. The API wrapper finds it among the plug-ins by its name.
 */
public class Flame_DA_VN extends SpectrometerPlugIn implements VIS_NIR_LightSource, FeatureProvider {

    /**
     * Created once in the constructor and never replaced, so every call reaches the same light
     * source state.
     */
    private final VIS_NIR_LightSourceImpl_Flame ls;

    public Flame_DA_VN(final USBSpectrometer usbSpectrometer, final USBInterface usb) {
        // The base class keeps FLAME_DA_VN_ID and returns it from getPlugInID.
        super(usbSpectrometer, FLAME_DA_VN_ID);
        ls = new VIS_NIR_LightSourceImpl_Flame(usb);
    }

    @Override
    public GUIProvider[] getGUIFeatures() {
        return new GUIProvider[] { ls };
    }

    @Override
    public void initialize() {
        // Call this before the lamp methods, as the VIS_NIR_LightSource contract asks.
        ls.initialize();
    }

    @Override
    public void setNIRLampOn(boolean lampOn) throws IOException {
        ls.setNIRLampOn(lampOn);
    }

    @Override
    public boolean isNIRLampOn() throws IOException {
        return ls.isNIRLampOn();
    }

    @Override
    public void setVisLampOn(boolean lampOn) throws IOException {
        ls.setVisLampOn(lampOn);
    }

    @Override
    public boolean isVisLampOn() throws IOException {
        return ls.isVisLampOn();
    }

    @Override
    public void setPOTValue(int pot, short value) throws IOException {
        ls.setPOTValue(pot, value);
    }

    @Override
    public void setNIRLampIntensity(short intensity) throws IOException {
        ls.setNIRLampIntensity(intensity);
    }
}
