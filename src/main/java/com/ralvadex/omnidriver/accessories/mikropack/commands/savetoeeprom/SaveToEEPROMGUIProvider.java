/*
 * Merges the SaveToEEPROM command and GUIProvider into one type for implementations.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SaveToEEPROMGUIProvider extends SaveToEEPROM, GUIProvider
{
}
