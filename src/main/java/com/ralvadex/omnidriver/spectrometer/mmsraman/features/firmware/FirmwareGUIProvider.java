package com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Joins the firmware calls with the GUI panel class names.
 */
public interface FirmwareGUIProvider extends Firmware, GUIProvider {

}
