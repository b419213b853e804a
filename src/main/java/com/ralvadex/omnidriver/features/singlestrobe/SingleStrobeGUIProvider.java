package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A single strobe feature that names its own GUI panel.
 */
public interface SingleStrobeGUIProvider extends SingleStrobe, GUIProvider {
}
