package com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
  * See the superclass interface.
  */
public interface ToggleDigitalOutputGUIProvider
	extends ToggleDigitalOutput, GUIProvider {
}
