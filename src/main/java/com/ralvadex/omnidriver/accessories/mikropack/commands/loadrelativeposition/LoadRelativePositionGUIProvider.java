/*
 * Joins the relative-position load with GUIProvider so one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface LoadRelativePositionGUIProvider extends LoadRelativePosition, GUIProvider
{
}
