/*
 * Merges EnableDrive with GUIProvider so a single type must implement both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface EnableDriveGUIProvider extends EnableDrive, GUIProvider {
}
