package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
  * Command ERROUT: used by Faulhaber motor controller.
  */
public interface SetOutputError {
	
	/**
	 * Sends ERROUT to the given node; no value goes with it.
	 */
	public abstract void setOutputError(Node node)
		throws IOException;
}
