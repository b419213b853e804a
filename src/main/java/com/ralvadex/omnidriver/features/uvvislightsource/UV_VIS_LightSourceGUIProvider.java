package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A UV/VIS light source that names its own GUI panel.
 */
public interface UV_VIS_LightSourceGUIProvider extends UV_VIS_LightSource, GUIProvider {
}
