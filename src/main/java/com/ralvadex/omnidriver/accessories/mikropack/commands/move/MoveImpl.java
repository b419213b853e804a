/*
 * Sends the bare "M" command to a controller node to start motion toward a target loaded earlier,
 * for example by LoadAbsolutePositionImpl or LoadRelativePositionImpl. move sets no parameter and
 * reads no reply.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.move;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class MoveImpl extends FaulhaberCommandOnly 
	implements MoveGUIProvider
{
	/*------------------------------------------------------
	 * Constructors
	 *-----------------------------------------------------*/

	public MoveImpl(UniRS232 serPort) throws IOException
	{
		super(serPort);
		commandBase = new String("M");
	}

	/*------------------------------------------------------
	 * Overrides / Implements 
	 *-----------------------------------------------------*/
	
	@Override
	public void move(Node node) throws IOException
	{
		// Use MoveAndWaitImpl, which sends the same "M" command, when the caller must wait for the
		// target.
		sendCommandOnly(node);
	}

	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" + 
		"move,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
