package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
  * See the superclass interface.
  */
public interface SetOutputDigitalGUIProvider
	extends SetOutputDigital, GUIProvider {
}
