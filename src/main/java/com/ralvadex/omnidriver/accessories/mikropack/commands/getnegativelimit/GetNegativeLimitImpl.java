/*
 * Answers the negative-limit query by sending "GNL" to the addressed node over the serial port and
 * returning the integer from the inherited sendCommandIntResponse. Any IOException from that
 * exchange goes straight to the caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetNegativeLimitImpl extends FaulhaberCommandIntegerResponse
		implements GetNegativeLimitGUIProvider {

	public GetNegativeLimitImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set once the superclass constructor has returned; this text is the only thing that sets
		// this class apart from its sibling queries.
		commandBase = new String("GNL");
	}

	public int getNegativeLimit(Node address) throws IOException {
		return sendCommandIntResponse(address);
	}

}
