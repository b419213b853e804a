/*
 * Sends the "NPOFF" command to a controller node with no parameter and reads no reply, through the
 * inherited sendCommandOnly. Its interface describes this as turning off the position-reached
 * notice. MoveAndWaitImpl treats any bytes arriving after a move as that notice, so keep the two
 * in mind together.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class NotifyPositionDisableImpl extends FaulhaberCommandOnly 
	implements NotifyPositionDisableGUIProvider
{
	/*-----------------------------------------------------------
	 * Constructors
	 *----------------------------------------------------------*/

	public NotifyPositionDisableImpl(UniRS232 serPort) throws IOException
	{
		super(serPort);
		commandBase = new String("NPOFF");
	}

	/*-----------------------------------------------------------
	 * Overrides / Implements
	 *----------------------------------------------------------*/
	
	/**
	 * @see com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable.NotifyPositionDisable#notifyPositionDisable(com.ralvadex.omnidriver.accessories.mikropack.commands.Node)
	 */
	@Override
	public void notifyPositionDisable(Node node) throws IOException
	{
		sendCommandOnly(node);
	}

	/**
	 * Only the constructor and notifyPositionDisable are listed, each with its JVM type
	 * descriptor.
	 */
	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" + 
		"notifyPositionDisable,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
