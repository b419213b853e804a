/*
 * Joins the version query with GUIProvider so one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getversion;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetVersionGUIProvider extends GetVersion, GUIProvider
{
}
