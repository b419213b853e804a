/*
 * Sends the fixed CO command to whichever node is passed, through the serial port given at
 * construction and the inherited sendCommandOnly. The constructor stores the command text once in
 * commandBase, and every clearDigitalOutput call reuses it.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.TakesNoParameter;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class ClearDigitalOutputImpl extends FaulhaberCommandOnly implements ClearDigitalOutputGUIProvider, 
	TakesNoParameter {


	public ClearDigitalOutputImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// This is set only after the superclass constructor has finished with serPort.
		commandBase = new String("CO");
	}
	
	/**
	 * Implements clearDigitalOutput() which is defined by ClearDigitalOutput.
	 */
	public void clearDigitalOutput(Node mot) throws IOException {
		sendCommandOnly(mot);
	}

	// Signatures of the members exposed to external callers
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nclearDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";

}
