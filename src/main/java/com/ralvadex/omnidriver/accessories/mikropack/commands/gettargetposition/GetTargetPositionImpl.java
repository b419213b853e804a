/*
 * Reads a node's target position by sending the command text fixed in the constructor and
 * returning the inherited integer-response result as is.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetTargetPositionImpl extends FaulhaberCommandIntegerResponse implements GetTargetPositionGUIProvider {
	public GetTargetPositionImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Assigned before the constructor returns, so every later getTargetPosition call sends
		// this same command.
		commandBase = new String("TPOS");
	}

	@Override
	public int getTargetPosition(Node node) throws IOException {
		return sendCommandIntResponse(node);
	}

	// Signatures of the exposed members
	private static String __extern__ =  "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
		"getTargetPosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
