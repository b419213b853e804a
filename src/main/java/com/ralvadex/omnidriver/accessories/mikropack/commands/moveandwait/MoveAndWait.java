package com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;

import java.io.IOException;

/**
 * Like Move, but it blocks until the controller reports arrival. If the timeout runs out first, it
 * throws TimeoutException.
 */
public interface MoveAndWait
{
	/**
	 * Move command with built-in wait for the target position.
	 * 
	 * @param node node number
	 * @param timeoutMilliseconds time out duration in msec
	 * 
	 * @genDoc.none
	 */
	void moveAndWait(Node node, long timeoutMilliseconds) throws IOException, TimeoutException;
}
