/*
 * Joins the velocity query with GUIProvider into one interface.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetVelocityGUIProvider extends GetVelocity, GUIProvider {}
