package com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
  * Command TO: used by Faulhaber motor controller.
  */
public interface ToggleDigitalOutput {
	
	/**
	 * Sends TO to the given node; no value goes with it.
	 */
	public abstract void toggleDigitalOutput(Node node)
		throws IOException;
}
