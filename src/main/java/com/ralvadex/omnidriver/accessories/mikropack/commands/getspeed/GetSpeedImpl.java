/*
 * Answers the speed query by sending the command string set in the constructor and returning the
 * inherited integer-response result unchanged.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetSpeedImpl extends FaulhaberCommandIntegerResponse implements GetSpeedGUIProvider {
	public GetSpeedImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set in the constructor, so the command text is fixed before getSpeed can be called on
		// this instance.
		commandBase = new String("GSP");
	}

	@Override
	public int getSpeed(Node node) throws IOException {
		return sendCommandIntResponse(node);
	}

	// Signatures of the exposed members
	private static String __extern__ =  "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
		"getSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
