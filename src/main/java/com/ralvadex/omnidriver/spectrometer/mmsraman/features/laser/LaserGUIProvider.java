package com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Joins the laser control with the GUI panel class names.
 */
public interface LaserGUIProvider extends LaserProvider, GUIProvider {

}
