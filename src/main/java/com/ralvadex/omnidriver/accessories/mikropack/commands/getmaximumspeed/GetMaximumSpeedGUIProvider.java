/*
 * Joins the maximum-speed query with GUIProvider in a single type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetMaximumSpeedGUIProvider extends GetMaximumSpeed, GUIProvider {
}
