package com.ralvadex.omnidriver.features.externaltemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Joins the external temperature with GUIProvider for one object.
 */
public interface ExternalTemperatureGUIProvider extends ExternalTemperature, GUIProvider {
}
