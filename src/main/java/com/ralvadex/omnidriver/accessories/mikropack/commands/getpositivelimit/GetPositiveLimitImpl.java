/*
 * Answers the positive-limit query by sending "GPL" to the addressed node and returning the
 * integer from the inherited sendCommandIntResponse. Any IOException from that exchange goes
 * straight to the caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetPositiveLimitImpl extends FaulhaberCommandIntegerResponse
		implements GetPositiveLimitGUIProvider {

	public GetPositiveLimitImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set once the superclass constructor has returned; this text is the only thing that sets
		// this class apart from its sibling queries.
		commandBase = new String("GPL");
	}

	public int getPositiveLimit(Node address) throws IOException {
		return sendCommandIntResponse(address);
	}

}
