/*
 * Joins the LED flash-code query with GUI panel discovery in one type.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.status;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface StatusGUIProvider extends Status, GUIProvider{

}
