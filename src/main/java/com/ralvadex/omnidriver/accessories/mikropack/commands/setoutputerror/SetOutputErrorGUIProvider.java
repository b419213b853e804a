package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
  * See the superclass interface.
  */
public interface SetOutputErrorGUIProvider
	extends SetOutputError, GUIProvider {
}
