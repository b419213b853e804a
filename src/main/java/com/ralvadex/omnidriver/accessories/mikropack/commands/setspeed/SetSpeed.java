package com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
  * Command SP: used by Faulhaber motor controller.
  */
public interface SetSpeed {
	
	/**
	 * Sends SP with velocity as its decimal text parameter.
	 */
	public abstract void setSpeed(Node node, int velocity)
		throws IOException;
}
