package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

import java.io.IOException;

/**
 * A hardware trigger feature that names its own GUI panel and can simulate a trigger signal.
 */
public interface HardwareTriggerGUIProvider extends HardwareTrigger, GUIProvider {

    void sendSimulatedTriggerSignal() throws IOException;
}
