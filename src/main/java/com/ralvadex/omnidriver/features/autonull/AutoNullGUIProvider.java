package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * An autonulling feature that names its own GUI panel.
 */
public interface AutoNullGUIProvider extends AutoNull, GUIProvider {
}
