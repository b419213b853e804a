package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

import java.io.IOException;

/**
 * Chooses how a spectrometer starts its acquisitions: on request or on an external signal.
 */
public interface HardwareTrigger {

    /** Sends the mode number to the device. */
    void setExternalTriggerMode(int mode) throws IOException;

    /** @return the mode last set, or null before the first */
    Integer getExternalTriggerMode();

    /** @return the modes the device supports */
    ExternalTriggerMode[] getExternalTriggerModes();
}
