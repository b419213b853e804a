/*
 * Joins the speed query with GUIProvider so one object offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetSpeedGUIProvider extends GetSpeed, GUIProvider {}
