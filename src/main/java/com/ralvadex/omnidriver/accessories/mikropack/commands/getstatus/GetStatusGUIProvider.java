/*
 * Joins the status query with GUIProvider into a single interface.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetStatusGUIProvider extends GetStatus, GUIProvider {}
