/*
 * Sends the ERROUT command, without a parameter, to a chosen Node through the serial port passed
 * in at construction. The constructor fixes the command text, and each call defers to the
 * inherited sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
  * See the superclass interface.
  */
public class SetOutputErrorImpl
	extends FaulhaberCommandOnly
	implements SetOutputErrorGUIProvider {
	
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetOutputError,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
	
	public SetOutputErrorImpl(UniRS232 serPort)
		throws IOException { 
		
		super(serPort);
		
		commandBase=new String("ERROUT");
	}
	
	public void setOutputError(Node node)
		throws IOException { 
		
		// The node argument picks the target, and any IOException from the send goes straight to
		// the caller.
		sendCommandOnly(node);
	}	
}
