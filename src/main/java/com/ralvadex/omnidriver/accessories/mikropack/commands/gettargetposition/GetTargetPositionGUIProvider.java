/*
 * Joins the target-position query with GUIProvider into one interface.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetTargetPositionGUIProvider extends GetTargetPosition, GUIProvider {}
