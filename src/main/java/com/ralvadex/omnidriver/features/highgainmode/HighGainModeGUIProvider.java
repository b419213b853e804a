package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A high gain feature that names its own GUI panel.
 */
public interface HighGainModeGUIProvider extends HighGainMode, GUIProvider {
}
