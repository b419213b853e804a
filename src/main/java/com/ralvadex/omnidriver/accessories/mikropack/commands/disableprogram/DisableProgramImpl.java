/*
 * Sends the fixed DIPROG command to a given node through the inherited sendCommandOnly, over the
 * serial port supplied at construction. It is also marked TakesNoParameter, and its command text
 * is a plain literal set once in the constructor.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.TakesNoParameter;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class DisableProgramImpl extends FaulhaberCommandOnly implements DisableProgramGUIProvider, 
	TakesNoParameter {


	public DisableProgramImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		commandBase = "DIPROG";
	}
	
	/**
	 * Any IOException from sendCommandOnly passes straight through to the caller.
	 */
	public void disableProgram(Node mot) throws IOException {
		sendCommandOnly(mot);
	}

	// Signatures of the members exposed to external callers
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ndisableProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";

}
