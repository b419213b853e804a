package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combines GetActualStatus with GUIProvider. GetActualStatusImpl implements this type.
 */
public interface GetActualStatusGUIProvider extends GetActualStatus, GUIProvider {
}
