package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Joins the CCD temperature control with the GUI panel class names.
 */
public interface CCDTemperatureGUIProvider extends CCDTemperature, GUIProvider {

}
