package com.ralvadex.omnidriver.features.visnirlightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Base of the VIS/NIR light sources: keeps the pot values last written (pot 0 Vis, pot 1 NIR).
 * Subclasses set the endpoints and talk to the pots.
 */
public abstract class VIS_NIR_LightSourceImpl extends USBFeature implements VIS_NIR_LightSource, GUIProvider {

    protected String featurePath = "visnirlightsource.VIS_NIR_LightSourcePanel";

    protected USBEndpointDescriptor dataOutEndPoint = null;

    protected USBEndpointDescriptor lowSpeedInEndPoint = null;

    /** Pot values last written, Vis then NIR. */
    protected short[] potValues = new short[2];

    public VIS_NIR_LightSourceImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /** The NIR lamp is pot 1. */
    public void setNIRLampIntensity(short intensity) throws IOException {
        setPOTValue(1, intensity);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
