package com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
  * See the superclass interface.
  */
public interface SetSpeedGUIProvider
	extends SetSpeed, GUIProvider {
}
