/*
 * Sends the SP command to a Node with the requested velocity as its decimal parameter, over the
 * serial port given to the constructor.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
  * See the superclass interface.
  */
public class SetSpeedImpl
	extends FaulhaberCommandOnly
	implements SetSpeedGUIProvider {
	
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
	
	public SetSpeedImpl(UniRS232 serPort)
		throws IOException { 
		
		super(serPort);
		
		commandBase=new String("SP");
	}
	
	public void setSpeed(Node node, int velocity)
		throws IOException { 
		
		// Any int passes unchecked; for example, -500 becomes "-500". It is stored on this object
		// before the send on the next line.
		commandParameter=String.valueOf(velocity);
		
		sendCommandOnly(node);
	}	
}
