package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
  * Command DIGOUT: used by Faulhaber motor controller.
  */
public interface SetOutputDigital {
	
	/**
	 * Sends DIGOUT to the given node; no value goes with it.
	 */
	public abstract void setOutputDigital(Node node)
		throws IOException;
}
