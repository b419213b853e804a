/*
 * Declares a single command that takes a target node and may fail with IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface DisableProgram {

	void disableProgram(Node mot) throws IOException;

}
