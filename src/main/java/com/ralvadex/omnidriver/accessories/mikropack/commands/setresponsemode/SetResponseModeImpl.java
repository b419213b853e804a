/*
 * Sends the ANSW command to a Node with the mode as its parameter. It first checks that the mode
 * lies between RESPONSE_MODE_OFF and RESPONSE_MODE_ALL.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
  * See the superclass interface.
  */
public class SetResponseModeImpl
	extends FaulhaberCommandOnly
	implements SetResponseModeGUIProvider {
	
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetResponseMode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
	
	public SetResponseModeImpl(UniRS232 serPort)
		throws IOException { 
		
		super(serPort);
		
		commandBase=new String("ANSW");
	}
	
	public void setResponseMode(Node node, int mode)
		throws IOException { 
		
		// Any other mode, such as 3 or -1, returns quietly: nothing is sent, nothing is thrown,
		// and commandParameter keeps its old value.
		if(mode>=RESPONSE_MODE_OFF && mode<=RESPONSE_MODE_ALL) {
			
			// Stored before the send, so mode 2 goes out as "2".
			commandParameter=String.valueOf(mode);
			
			sendCommandOnly(node);
		}
	}	
}
