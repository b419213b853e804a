package com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combines GetCurrentActualVelocity with GUIProvider. GetCurrentActualVelocityImpl implements this type.
 */
public interface GetCurrentActualVelocityGUIProvider extends GetCurrentActualVelocity, GUIProvider {
}
