package com.ralvadex.omnidriver.features.currentout;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Joins the current output with GUIProvider for one object.
 */
public interface CurrentOutGUIProvider extends CurrentOut, GUIProvider {
}
