/*
 * Declares a query returning a node's velocity as an integer value.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetVelocity {
	
	public int getVelocity(Node node) throws IOException;
}
