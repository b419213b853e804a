package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A nonlinearity correction feature that names its own GUI panel.
 */
public interface NonlinearityCorrectionGUIProvider extends NonlinearityCorrectionProvider, GUIProvider {
}
