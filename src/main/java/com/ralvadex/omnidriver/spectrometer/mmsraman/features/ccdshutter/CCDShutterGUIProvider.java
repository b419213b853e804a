package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Joins the shutter control with the GUI panel class names.
 */
public interface CCDShutterGUIProvider extends CCDShutter, GUIProvider {

}
