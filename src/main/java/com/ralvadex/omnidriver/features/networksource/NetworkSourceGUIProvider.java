package com.ralvadex.omnidriver.features.networksource;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A network source feature that also names its GUI panel.
 */
public interface NetworkSourceGUIProvider extends NetworkSource, GUIProvider
{
}
