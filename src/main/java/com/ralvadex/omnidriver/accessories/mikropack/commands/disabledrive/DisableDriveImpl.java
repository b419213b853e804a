/*
 * Sends the fixed DI command to a chosen node through the inherited sendCommandOnly, using the
 * serial port handed to the constructor. Unlike some sibling commands, it does not also implement
 * TakesNoParameter.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class DisableDriveImpl extends FaulhaberCommandOnly implements DisableDriveGUIProvider {


	public DisableDriveImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Every disableDrive call reuses this text; only the node changes.
		commandBase = new String("DI");
	}
	
	/**
	 * Implements disableDrive() which is defined by DisableDrive.
	 */
	public void disableDrive(Node mot) throws IOException {
		sendCommandOnly(mot);
	}

	// Signatures of the members exposed to external callers
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ndisableDrive,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";

}
