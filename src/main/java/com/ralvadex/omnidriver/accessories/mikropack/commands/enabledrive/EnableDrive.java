/*
 * Declares one command that acts on a given node and may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface EnableDrive {

	void enableDrive(Node mot) throws IOException;

}
