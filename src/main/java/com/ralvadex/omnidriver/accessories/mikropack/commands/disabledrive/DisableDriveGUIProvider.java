/*
 * Lets one type act both as the DisableDrive command and as a GUIProvider.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface DisableDriveGUIProvider extends DisableDrive, GUIProvider {
}
