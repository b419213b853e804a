package com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Read-only query. The count is in steps or half steps, depending on the micro step setting, so
 * its unit changes with that setting.
 */
public interface GetNegativeLimit {
	/**
	 * Transmit GetNegativeLimit command to mikrostar card. Return the number of steps or
	 * half steps (depends on Micro step setting) from HOMO location to security
	 * limit switch that is located in negative orientation.
	 * 
	 * @param address motor address
	 * @return  int  numbers of steps to limit
	 * @throws IOException
	 */
public int getNegativeLimit(Node address) throws IOException;
}
