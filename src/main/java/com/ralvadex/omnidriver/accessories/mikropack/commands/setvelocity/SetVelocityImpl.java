/*
 * Sends the V command to a Node, passing the given velocity in decimal text, over the serial port
 * handed to the constructor.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
  * See the superclass interface.
  */
public class SetVelocityImpl
	extends FaulhaberCommandOnly
	implements SetVelocityGUIProvider {
	
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
	
	public SetVelocityImpl(UniRS232 serPort)
		throws IOException { 
		
		super(serPort);
		
		commandBase=new String("V");
	}
	
	public void setVelocity(Node node, int velocity)
		throws IOException { 
		
		// No range check is made; for example, 1200 is sent as "1200". The field is set first so
		// that the following send call finds it.
		commandParameter=String.valueOf(velocity);
		
		sendCommandOnly(node);
	}	
}
