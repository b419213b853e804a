/*
 * Joins the absolute-position load with GUIProvider so one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface LoadAbsolutePositionGUIProvider extends LoadAbsolutePosition, GUIProvider
{
}
