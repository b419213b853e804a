/*
 * Merges the NotifyPositionEnable command and GUIProvider into one type for implementations to
 * declare.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface NotifyPositionEnableGUIProvider extends NotifyPositionEnable, GUIProvider
{
}
