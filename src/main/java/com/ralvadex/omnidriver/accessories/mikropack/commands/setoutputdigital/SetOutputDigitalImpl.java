/*
 * Sends the DIGOUT command without a parameter to a chosen Node over the serial port passed to the
 * constructor. The inherited sendCommandOnly does the transmission; this class only supplies the
 * command text.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
  * See the superclass interface.
  */
public class SetOutputDigitalImpl
	extends FaulhaberCommandOnly
	implements SetOutputDigitalGUIProvider {
	
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetOutputDigital,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
	
	public SetOutputDigitalImpl(UniRS232 serPort)
		throws IOException { 
		
		super(serPort);
		
		// Fixed once here, after the superclass has been set up with the port.
		commandBase=new String("DIGOUT");
	}
	
	public void setOutputDigital(Node node)
		throws IOException { 
		
		sendCommandOnly(node);
	}	
}
