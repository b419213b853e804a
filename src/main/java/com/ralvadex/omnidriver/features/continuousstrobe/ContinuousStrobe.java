/*
 * Declares the continuous-strobe operations each device implementation supplies: setting and
 * reading the strobe delay, reporting its allowed range and step, converting counts to
 * microseconds, and mode type, delay after integration and enable. Setters that reach hardware may
 * throw IOException.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import java.io.IOException;

public interface ContinuousStrobe
{
    public void setContinuousStrobeDelay(int delay) throws IOException;
    public Integer getContinuousStrobeDelay();
    public int getContinuousStrobeDelayMinimum();
    public int getContinuousStrobeDelayMaximum();
    public int getContinuousStrobeDelayIncrement(int order);
    public double continuousStrobeCountsToMicros(int counts);

    public void setContinuousModeType(boolean mode) throws IOException;
    public boolean getContinuousModeType();
    public void setDelayAfterIntegration(int delay) throws IOException;
    public int getDelayAfterIntegration();
    public void setContinuousEnable(boolean value) throws IOException;
    public boolean getContinuousEnable();
}
