/*
 * Joins the LS450 operations with GUIProvider so one object supplies both.
 */
package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface LS450_FunctionsGUIProvider extends LS450_Functions, GUIProvider {
}
