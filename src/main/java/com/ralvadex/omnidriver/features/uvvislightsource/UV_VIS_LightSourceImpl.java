package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Base of the UV/VIS light sources: pot 0 drives the Vis lamp and pot 1 the UV lamp; a lamp's
 * intensity is the value of its pot, from 0 to 4095. Subclasses set the endpoints and talk to
 * the pots.
 */
public abstract class UV_VIS_LightSourceImpl extends USBFeature implements UV_VIS_LightSourceGUIProvider {

    protected String featurePath = "uvvislightsource.UV_VIS_LightSourcePanel";

    protected USBEndpointDescriptor dataOutEndPoint = null;

    protected USBEndpointDescriptor lowSpeedInEndPoint = null;

    protected static final int INTENSITY_MINIMUM = 0;

    protected static final int INTENSITY_MAXIMUM = 4095;

    protected static final int INTENSITY_INCREMENT = 1;

    /** Intensities last set, Vis then UV. */
    protected short[] intensities = new short[2];

    public UV_VIS_LightSourceImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /** Not supported by the base; light sources that store power-up values override it. */
    public void setPowerUpPOTValues() throws IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /** Not supported by the base; light sources that can read their pots override it. */
    public byte[] getPOTValues() throws IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    public void setVisLampIntensity(short intensity) throws IOException {
        setPOTValue(0, intensity);
        intensities[0] = intensity;
    }

    public short getVisLampIntensity() throws IOException {
        return intensities[0];
    }

    public void setUVLampIntensity(short intensity) throws IOException {
        setPOTValue(1, intensity);
        intensities[1] = intensity;
    }

    public short getUVLampIntensity() throws IOException {
        return intensities[1];
    }

    public int getLampIntensityMinimum() {
        return INTENSITY_MINIMUM;
    }

    public int getLampIntensityMaximum() {
        return INTENSITY_MAXIMUM;
    }

    public int getLampIntensityIncrement() {
        return INTENSITY_INCREMENT;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
