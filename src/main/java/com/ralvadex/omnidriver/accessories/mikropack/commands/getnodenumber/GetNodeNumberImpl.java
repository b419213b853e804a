/*
 * Answers the node-number query by sending "GNODEADR" to the addressed node and returning the
 * integer from the inherited sendCommandIntResponse. Any IOException from that exchange goes
 * straight to the caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetNodeNumberImpl extends FaulhaberCommandIntegerResponse
		implements GetNodeNumberGUIProvider {

	public GetNodeNumberImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set once the superclass constructor has returned; this text is the only thing that sets
		// this class apart from its sibling queries.
		commandBase = new String("GNODEADR");
	}

	public int getNodeNumber(Node address) throws IOException {
		return sendCommandIntResponse(address);
	}

}
