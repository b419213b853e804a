/*
 * Sends the TO command with no parameter to a chosen Node through the serial port given at
 * construction. The sending is left to the inherited sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
  * See the superclass interface.
  */
public class ToggleDigitalOutputImpl
	extends FaulhaberCommandOnly
	implements ToggleDigitalOutputGUIProvider {
	
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ntoggleDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
	
	public ToggleDigitalOutputImpl(UniRS232 serPort)
		throws IOException { 
		
		super(serPort);
		
		// The command text is fixed at construction, after the port has been handed to the
		// superclass.
		commandBase=new String("TO");
	}
	
	public void toggleDigitalOutput(Node node)
		throws IOException { 
		
		sendCommandOnly(node);
	}	
}
