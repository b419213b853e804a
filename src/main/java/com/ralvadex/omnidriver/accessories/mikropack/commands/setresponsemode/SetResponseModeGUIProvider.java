package com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
  * See the superclass interface.
  */
public interface SetResponseModeGUIProvider
	extends SetResponseMode, GUIProvider {
}
