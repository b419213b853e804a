/*
 * Joins the notify-position disable command with GUIProvider so one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface NotifyPositionDisableGUIProvider extends NotifyPositionDisable, GUIProvider
{
}
