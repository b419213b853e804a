/*
 * Joins the fault-status query with GUIProvider in a single type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetFaultStatusGUIProvider extends GetFaultStatus, GUIProvider {
}
