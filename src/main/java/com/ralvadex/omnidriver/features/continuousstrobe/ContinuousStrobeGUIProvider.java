package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A continuous strobe feature that names its own GUI panel.
 */
public interface ContinuousStrobeGUIProvider extends ContinuousStrobe, GUIProvider {
}
