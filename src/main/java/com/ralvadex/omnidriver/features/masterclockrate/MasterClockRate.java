package com.ralvadex.omnidriver.features.masterclockrate;

import java.io.IOException;

/**
 * Sets the master clock rate of a spectrometer.
 */
public interface MasterClockRate {

    /**
     * @param rate the master clock rate, in the units of the model (e.g. kHz)
     * @throws IOException if the device cannot be reached
     */
    void setMasterClock(int rate) throws IOException;
}
