/*
 * Declares a single node-targeted command whose only checked failure is IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface EnableProgram {

	void enableProgram(Node mot) throws IOException;

}
