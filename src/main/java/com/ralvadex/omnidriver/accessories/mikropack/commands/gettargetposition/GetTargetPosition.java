/*
 * Declares a query returning a node's target position as an integer value.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetTargetPosition {
	
	public int getTargetPosition(Node node) throws IOException;
}
