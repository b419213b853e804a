package com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Counterpart of GetNegativeLimit for the limit switch in positive orientation. The same step unit
 * rule applies.
 */
public interface GetPositiveLimit {
	/**
	 * Transmit GetPositiveLimit command to mikrostar card. Return the number of steps or
	 * half steps (depends on the Micro step setting) from HOMO location to security
	 * limit switch that is located in positive orientation.
	 * 
	 * @param address motor address
	 * @return int   number of steps to limit
	 * @throws IOException
	 */
public int getPositiveLimit(Node address) throws IOException;
}
