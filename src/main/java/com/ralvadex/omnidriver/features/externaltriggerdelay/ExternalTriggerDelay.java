package com.ralvadex.omnidriver.features.externaltriggerdelay;

import java.io.IOException;

/**
 * Delay between an external trigger and the start of the acquisition, in counts of the
 * device's delay clock.
 */
public interface ExternalTriggerDelay {

    void setExternalTriggerDelay(int counts) throws IOException;

    /** @return the delay last set, in counts; null before the first */
    Integer getExternalTriggerDelay();

    int getExternalTriggerDelayMinimum();

    int getExternalTriggerDelayMaximum();

    int getExternalTriggerDelayIncrement();

    double triggerDelayCountsToMicroseconds(int counts);
}
