package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combines GetActualHomingStatus with GUIProvider. GetActualHomingStatusImpl implements this type.
 */
public interface GetActualHomingStatusGUIProvider extends GetActualHomingStatus, GUIProvider {
}
