package com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
  * See the superclass interface.
  */
public interface SetVelocityGUIProvider
	extends SetVelocity, GUIProvider {
}
