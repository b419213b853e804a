package com.ralvadex.omnidriver.accessories.mikropack.commands.move;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Starts motion toward the target that LA or LR loaded.
 */
public interface Move
{
	/**
	 * Start the motor to move to loaded target.
	 * 
	 * @param node node number
	 * 
	 * @genDoc.none
	 */
	void move(Node node) throws IOException;
}
