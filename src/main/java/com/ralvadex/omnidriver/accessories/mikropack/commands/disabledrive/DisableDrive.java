package com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Command to disable the drive of a node.
 */
public interface DisableDrive {

	/**
	 * Declared to throw IOException, so every caller must handle a failed exchange with the node.
	 */
	void disableDrive(Node mot) throws IOException;

}
