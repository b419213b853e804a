package com.ralvadex.omnidriver.accessories.mikropack.commands.getversion;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Command interface that reads the controller's version string from one node.
 */
public interface GetVersion
{
	/**
	 * Answer current version string from Faulhaber controller.
	 * 
	 * @param node node number
	 * @return version string
	 * 
	 * @genDoc.none
	 */
	String getVersion(Node node) throws IOException;
}
