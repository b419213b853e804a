package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Stray light correction with its GUI panel.
 */
public interface StrayLightCorrectionGUIProvider extends StrayLightCorrection, GUIProvider {
}
