/*
 * Queries a controller node for its version text over a serial port. The constructor fixes the
 * inherited command base to "VER". getVersion hands the node to the inherited
 * sendCommandStringResponse and returns its string reply unchanged; no command parameter is set
 * here.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getversion;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetVersionImpl extends FaulhaberCommandStringResponse
	implements GetVersionGUIProvider
{
	/*-----------------------------------------------------------------
	 * Constructors
	 *----------------------------------------------------------------*/

	public GetVersionImpl(UniRS232 serPort) throws IOException
	{
		// Java requires the super call first, so the command base is only assigned after the
		// superclass constructor has finished.
		super(serPort);
		// sets up name of command
        commandBase = new String("VER");
	}

	/*-----------------------------------------------------------------
	 * Overrides / Implements
	 *----------------------------------------------------------------*/
	
	/**
	 * @see com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersion#getVersion(com.ralvadex.omnidriver.accessories.mikropack.commands.Node)
	 */
	@Override
	public String getVersion(Node node) throws IOException
	{
		// The reply is passed back as is, with no trimming or checks here.
		return sendCommandStringResponse(node, 20);
	}

	/**
	 * Signatures of the externally exposed constructor and methods of this class.
	 */
	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" + 
		"getVersion,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n";
}
