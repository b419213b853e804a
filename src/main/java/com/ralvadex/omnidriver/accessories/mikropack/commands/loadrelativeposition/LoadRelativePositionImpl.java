/*
 * Sends a relative target offset to a controller node under command base "LR" and reads no reply.
 * The offset is stored as text in the inherited commandParameter, and sendCommandOnly is called
 * right after. The value set by one call replaces the one left by the call before.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class LoadRelativePositionImpl extends FaulhaberCommandOnly
	implements LoadRelativePositionGUIProvider
{
	/*---------------------------------------------------------------------
	 * Constructors
	 *--------------------------------------------------------------------*/

	public LoadRelativePositionImpl(UniRS232 serPort) throws IOException
	{
		super(serPort);
		commandBase = new String("LR");
	}
	
	/*-----------------------------------------------------------------
	 * Overrides / Implements
	 *-----------------------------------------------------------------*/
	
	/**
	 * @see com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition.LoadRelativePosition#loadRelativePosition(com.ralvadex.omnidriver.accessories.mikropack.commands.Node, int)
	 */
	@Override
	public void loadRelativePosition(Node node, int position) throws IOException
	{
		// A negative offset keeps its sign: -100 is sent as the parameter "-100", and 0 as "0".
		commandParameter = String.valueOf(position);
		sendCommandOnly(node);                 
	}
	
	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" + 
		"loadRelativePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
}
