package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Irradiance calibration with its GUI panel.
 */
public interface IrradianceCalibrationFactorGUIProvider extends IrradianceCalibrationFactor, GUIProvider {
}
