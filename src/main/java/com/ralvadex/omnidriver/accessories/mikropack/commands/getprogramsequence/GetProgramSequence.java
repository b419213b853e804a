/*
 * Declares a query returning a given node's program sequence as a string array.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetProgramSequence {
	
	public String[] getProgramSequence(Node node) throws IOException;
}
