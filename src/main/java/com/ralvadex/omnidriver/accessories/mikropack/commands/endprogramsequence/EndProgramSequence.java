/*
 * Declares one command sent to a given node, which may fail with an IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface EndProgramSequence {

	void endProgramSequence(Node mot) throws IOException;

}
