/*
 * Puts the exposure-image spectrometer accessor and the GUI provider contract into one type.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ExposureImageGUIProvider extends ExposureImage, GUIProvider {

}
