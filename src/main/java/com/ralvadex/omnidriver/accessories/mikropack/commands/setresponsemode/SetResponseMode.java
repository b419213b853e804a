/*
 * Declares the ANSW response-mode command, which takes a Node and an int mode chosen from three
 * constants.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
  * Command ANSW: used by Faulhaber motor controller.
  */
public interface SetResponseMode {
	
	/**
	 * The modes run 0, 1, 2; the implementation sends only values in this range.
	 */
	public static final int RESPONSE_MODE_OFF=0;
	public static final int RESPONSE_MODE_NOTIFY=1;
	public static final int RESPONSE_MODE_ALL=2;
	
	public abstract void setResponseMode(Node node, int mode)
		throws IOException;
}
