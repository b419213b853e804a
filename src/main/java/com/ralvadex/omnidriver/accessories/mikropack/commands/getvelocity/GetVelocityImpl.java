/*
 * Reads a node's velocity through the inherited integer-response helper, using the command text
 * set once in the constructor.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetVelocityImpl extends FaulhaberCommandIntegerResponse implements GetVelocityGUIProvider {
	public GetVelocityImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		commandBase = new String("GV");
	}

	@Override
	public int getVelocity(Node node) throws IOException {
		// Returns the helper's value unchanged, and any IOException from the exchange propagates
		// to the caller.
		return sendCommandIntResponse(node);
	}

	// Signatures of the exposed members
	private static String __extern__ =  "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
		"getVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
