/*
 * Sends an absolute target position to a controller node under command base "LA" and reads no
 * reply. loadAbsolutePosition writes the position into the inherited commandParameter field and
 * only then calls sendCommandOnly. Each call's value replaces the one stored by the call before.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class LoadAbsolutePositionImpl extends FaulhaberCommandOnly
	implements LoadAbsolutePositionGUIProvider
{
	/*----------------------------------------------------------------
	 * Constructors
	 *---------------------------------------------------------------*/

	public LoadAbsolutePositionImpl(UniRS232 serPort) throws IOException
	{
		super(serPort);
		commandBase = new String("LA");
	}
	
	/*-----------------------------------------------------------------
	 * Overrides / Implements
	 *----------------------------------------------------------------*/
	
	/**
	 * @see com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition.LoadAbsolutePosition#loadAbsolutePosition(com.ralvadex.omnidriver.accessories.mikropack.commands.Node, int)
	 */
	@Override
	public void loadAbsolutePosition(Node node, int position) throws IOException
	{
		// String.valueOf gives plain decimal text: -250 becomes "-250", and Integer.MIN_VALUE
		// still fits as "-2147483648".
		commandParameter = String.valueOf(position);	// sets position value to be used to generate command
		sendCommandOnly(node);      
	}

	/**
	 * The descriptor (Node;I)V names one Node and one int argument with a void result.
	 */
	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
		"loadAbsolutePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
}
