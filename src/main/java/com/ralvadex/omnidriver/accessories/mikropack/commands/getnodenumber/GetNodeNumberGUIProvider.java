/*
 * Joins the node-number query with GUIProvider, so one implementing type meets both contracts.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetNodeNumberGUIProvider extends GetNodeNumber, GUIProvider {
}
