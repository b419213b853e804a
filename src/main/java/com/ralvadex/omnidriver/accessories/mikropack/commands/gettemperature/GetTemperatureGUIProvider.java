/*
 * Joins the temperature query with GUIProvider into one interface.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetTemperatureGUIProvider extends GetTemperature, GUIProvider {}
