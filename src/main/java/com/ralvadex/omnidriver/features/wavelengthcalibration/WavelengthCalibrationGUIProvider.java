/*
 * Combines wavelength calibration access with GUIProvider so one object serves both.
 */
package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface WavelengthCalibrationGUIProvider 
	extends
		WavelengthCalibrationProvider,
		GUIProvider {
	
}
