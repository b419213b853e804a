/*
 * Joins the home-position command with GUIProvider into one type without adding members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public abstract interface SetHomePositionGUIProvider
  extends SetHomePosition, GUIProvider
{}
