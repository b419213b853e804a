package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * An external trigger delay feature that names its own GUI panel.
 */
public interface ExternalTriggerDelayGUIProvider extends ExternalTriggerDelay, GUIProvider {
}
