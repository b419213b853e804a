package com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
  * Command V: used by Faulhaber motor controller.
  */
public interface SetVelocity {
	
	/**
	 * Sends V with velocity as its decimal text parameter.
	 */
	public abstract void setVelocity(Node node, int velocity)
		throws IOException;
}
