package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combines GetControllerSerialNumber with GUIProvider. GetControllerSerialNumberImpl implements this type.
 */
public interface GetControllerSerialNumberGUIProvider extends GetControllerSerialNumber, GUIProvider {
}
