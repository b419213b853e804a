package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * GPIO pins with their GUI panel.
 */
public interface GPIOGUIProvider extends GPIO, GUIProvider {
}
