package com.ralvadex.omnidriver.features.gain;

/**
 * The gain of a detector, as a whole number the device understands.
 */
public interface GainInterface
{
    /** @return the gain the device reports, -1 when it cannot be read */
    public int getGain();

    public void setGain(int gainValue);
}
