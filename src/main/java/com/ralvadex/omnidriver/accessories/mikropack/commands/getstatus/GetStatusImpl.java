/*
 * Queries a node's status by sending a command, reading the reply as text, and mapping its first
 * seven characters onto the flags of a Status object. getStatus does the send, while decodeStatus
 * only parses and can be called on any string.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetStatusImpl extends FaulhaberCommandStringResponse implements GetStatusGUIProvider {
	public GetStatusImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		commandBase = "GST"; 
	}
	
	
	/**
	 * Position i of the reply sets the i-th flag in field order, and only the character '1' counts
	 * as true, so "1001000" sets positionControllerActive and driveActive. A reply shorter than
	 * seven characters throws StringIndexOutOfBoundsException, and extra characters are ignored.
	 */
	public GetStatus.Status decodeStatus(String response) throws IOException {
		
		GetStatus.Status stat = new GetStatus.Status();
		
		stat.positionControllerActive = (response.charAt(0) == '1');
		stat.velocityAnalog = (response.charAt(1) == '1');
		stat.velocityPWM = (response.charAt(2) == '1');
		stat.driveActive = (response.charAt(3) == '1');
		stat.targetPositionAttained = (response.charAt(4) == '1');
		stat.positiveLimitSwitchEffective = (response.charAt(5) == '1');
		stat.limitSwitchHigh = (response.charAt(6) == '1');
		
		return stat;
	}


	@Override
	public GetStatus.Status getStatus(Node node) throws IOException {
		String response = sendCommandStringResponse(node, 9);
		return decodeStatus(response);
	}

	// Signatures of the exposed members
	private static String __extern__ =  "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
		"decodeStatus,(Ljava/lang/String;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getstatus/GetStatus$Status;\n" +
		"getStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getstatus/GetStatus$Status;\n";
}
