/*
 * Joins the move-and-wait command with GUIProvider so one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface MoveAndWaitGUIProvider extends MoveAndWait, GUIProvider
{
}
