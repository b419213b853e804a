/*
 * Merges the RunHallHoming command and GUIProvider into one type for implementations.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface RunHallHomingGUIProvider extends RunHallHoming, GUIProvider
{
}
