package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Command interface that turns off the controller's "position reached" notification.
 */
public interface NotifyPositionDisable
{
	/**
	 * Disable the "notify position reached" feature.
	 * 
	 * @param node node number
	 *  
	 * @genDoc.none
	 */
	void notifyPositionDisable(Node node) throws IOException;
}
