/*
 * Declares a query returning an integer speed value read from a node.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetSpeed {
	
	public int getSpeed(Node node) throws IOException;
}
