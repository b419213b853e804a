package com.ralvadex.omnidriver.interfaces;

/**
 * Told when the master clock divisor of a device changes, so that features timed in clock
 * counts can follow it.
 */
public interface MasterClockDivisorListener {

    void masterClockChanged(long newValue);
}
