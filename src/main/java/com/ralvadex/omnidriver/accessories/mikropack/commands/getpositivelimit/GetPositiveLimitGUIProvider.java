/*
 * Joins the positive-limit query with GUIProvider, so one implementing type meets both contracts.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetPositiveLimitGUIProvider extends GetPositiveLimit,
		GUIProvider {
}
