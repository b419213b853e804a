package com.ralvadex.omnidriver.accessories.mikropack.commands.getposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combines the command with GUIProvider so one object can serve both roles.
 */
public interface GetPositionGUIProvider extends GetPosition, GUIProvider {
}
