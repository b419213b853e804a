package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combines GetControllerType with GUIProvider. GetControllerTypeImpl implements this type.
 */
public interface GetControllerTypeGUIProvider extends GetControllerType, GUIProvider {
}
