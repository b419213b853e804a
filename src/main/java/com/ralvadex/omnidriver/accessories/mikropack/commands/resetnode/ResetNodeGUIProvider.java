/*
 * Merges the ResetNode command and GUIProvider into one type for implementations.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ResetNodeGUIProvider extends ResetNode, GUIProvider
{
}
