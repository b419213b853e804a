package com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Contract for one motor command sent to a single node; a communication failure surfaces as
 * IOException.
 */
public interface BeginProgrammingSequence {

	/**
	 * Takes no parameter and returns no parameter.
	 * @param mot - the node to send the command to
	 * @throws IOException if unable to communicate with the motor
	 */
	public void beginProgrammingSequence(Node mot) throws IOException;

}
