package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Light sources with their GUI panel.
 */
public interface LightSourceGUIProvider extends LightSource, GUIProvider {
}
