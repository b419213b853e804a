/*
 * Declares a query returning a node's temperature reading as an integer.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetTemperature {
	
	public int getTemperature(Node node) throws IOException;
}
