package com.ralvadex.omnidriver.features.gain;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A gain feature that names its GUI panel.
 */
public interface GainGUIProvider extends GainInterface, GUIProvider
{
}
