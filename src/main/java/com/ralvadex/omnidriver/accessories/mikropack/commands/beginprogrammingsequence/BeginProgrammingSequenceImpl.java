/*
 * Sends the fixed PROGSEQ command to a given node over the serial port passed in, and leaves
 * framing and sending to the inherited sendCommandOnly. The constructor stores the command text
 * once, and every later call reuses it, so only the node changes between calls.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.TakesNoParameter;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class BeginProgrammingSequenceImpl extends FaulhaberCommandOnly implements BeginProgrammingSequenceGUIProvider, 
	TakesNoParameter {


	public BeginProgrammingSequenceImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// This runs after super(serPort) returns, so the text is in place before any send can
		// happen.
		commandBase = new String("PROGSEQ");
	}
	
	/**
	 * Implements beginProgrammingSequence() which is defined by BeginProgrammingSequence.
	 */
	public void beginProgrammingSequence(Node mot) throws IOException {
		sendCommandOnly(mot);
	}

	// Signatures of the members exposed to external callers
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nbeginProgrammingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";

}
