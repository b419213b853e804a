/*
 * Joins the Indy feature and the GUI provider contract in one type.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface IndyGUIProvider extends Indy, GUIProvider {
}
