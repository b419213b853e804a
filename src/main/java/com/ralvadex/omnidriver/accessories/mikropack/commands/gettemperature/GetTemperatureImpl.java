/*
 * Reads a node's temperature by sending this instance's fixed command and passing the integer
 * result from the inherited helper straight back.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetTemperatureImpl extends FaulhaberCommandIntegerResponse implements GetTemperatureGUIProvider {
	public GetTemperatureImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		commandBase = new String("TEM");
	}

	@Override
	public int getTemperature(Node node) throws IOException {
		// No scaling or range check is applied: callers get whatever integer the shared response
		// helper produces, and its IOException propagates.
		return sendCommandIntResponse(node);
	}

	// Signatures of the exposed members
	private static String __extern__ =  "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
		"getTemperature,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
