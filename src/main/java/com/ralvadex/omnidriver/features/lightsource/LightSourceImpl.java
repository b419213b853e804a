package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Light sources of a spectrometer; the subclass of each device talks to them.
 */
public abstract class LightSourceImpl extends USBFeature implements LightSourceGUIProvider {

    protected String featurePath = "lightsource.LightSourcePanel";

    public LightSourceImpl(USBInterface usbInt) {
        super(usbInt);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
