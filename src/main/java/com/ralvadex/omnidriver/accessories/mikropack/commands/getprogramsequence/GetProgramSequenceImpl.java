/*
 * Sends the program-sequence command to a node over the port given at construction and splits the
 * single text reply at carriage returns into an array.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetProgramSequenceImpl extends FaulhaberCommandStringResponse implements GetProgramSequenceGUIProvider {
	public GetProgramSequenceImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		setInputBufferSize(1000);
		
		commandBase = new String("GPROGSEQ");
	}

	@Override
	public String[] getProgramSequence(Node node) throws IOException {
		String resp = sendCommandStringResponse(node, 2000);
		// String.split drops trailing empty pieces, so "A\rB\r" yields ["A","B"], while an empty
		// reply yields one empty string.
		String[] eeprom = resp.split("\r");
		return eeprom;
	}

	// Signatures of the exposed members
	private static String __extern__ =  "__extern__\n" +
		"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
		"getProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)[Ljava/lang/String;\n";
}
