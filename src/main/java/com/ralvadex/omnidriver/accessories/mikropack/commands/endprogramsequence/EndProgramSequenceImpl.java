/*
 * Sends the fixed END command to whichever node is passed, through the inherited sendCommandOnly
 * and the serial port given to the constructor. The command text lives in commandBase and is set
 * once, so repeated endProgramSequence calls differ only in their target node.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class EndProgramSequenceImpl extends FaulhaberCommandOnly implements EndProgramSequenceGUIProvider {


	public EndProgramSequenceImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		commandBase = new String("END");
	}
	
	/**
	 * Implements endProgramSequence() which is defined by EndProgramSequence.
	 */
	public void endProgramSequence(Node mot) throws IOException {
		sendCommandOnly(mot);
	}

	// Signatures of the members exposed to external callers
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nendProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";

}
