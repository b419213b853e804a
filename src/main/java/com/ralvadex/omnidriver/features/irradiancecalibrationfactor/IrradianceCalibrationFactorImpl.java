package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Irradiance calibration of a spectrometer; the subclass of each device reads and writes it.
 */
public abstract class IrradianceCalibrationFactorImpl extends USBFeature
        implements IrradianceCalibrationFactorGUIProvider {

    protected String featurePath = "irradiancecalibrationfactor.IrradianceCalibrationFactorPanel";

    public IrradianceCalibrationFactorImpl(USBInterface usbInt) {
        super(usbInt);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
