package com.ralvadex.omnidriver.interfaces;

import java.util.EventListener;

/**
 * Notified when a spectrometer's integration time changes.
 */
public interface IntegrationTimeChangeListener extends EventListener {

    /**
     * @param newMicrosecondIntegrationTime the new integration time in microseconds
     */
    void integrationTimeChanged(int newMicrosecondIntegrationTime);
}
