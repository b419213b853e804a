package com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Queries the node number of the card reached through the given Node address.
 */
public interface GetNodeNumber {
	/**
	 * Transmit NodeAddress command to mikrostar card. Return the address for
	 * operation.
	 * 
	 * @param address motor address
	 * @return int node number
	 * @throws IOException
	 */
public int getNodeNumber(Node address) throws IOException;
}
