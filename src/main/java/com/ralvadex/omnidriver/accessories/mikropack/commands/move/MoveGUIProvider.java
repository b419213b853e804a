/*
 * Joins the move command with GUIProvider so one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.move;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface MoveGUIProvider extends Move, GUIProvider
{
}
