/*
 * Merges the SetDigitalOutput command and GUIProvider into one type for implementations.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SetDigitalOutputGUIProvider extends SetDigitalOutput, GUIProvider
{
}
