package com.ralvadex.omnidriver.features.advancedintegrationclock;

import java.io.IOException;

/**
 * Used to set the spectrometer advanced integration clock functionalities.
 */
public interface AdvancedIntegrationClock {

  /**
   * Used to read the registers under proper configurations.
   * @return the integration clock timer setting
   */
  public abstract int getIntegrationClockTimer() throws IOException;

  /**
   * @return the integration base clock time
   * @throws IOException
   */
  public abstract int getIntegrationTimeBaseClock() throws IOException;

  /**
   * Sets the integration period of the spectrometer.
   * @param period nanoseconds
   * @throws IOException
   */
  public abstract void setAdvancedIntegrationTime(long period)
      throws IOException;

  /**
   * @return minimum nanoseconds interval time
   */
  public abstract long getAdvancedIntegrationTimeMinimum();

  /**
   * @return maximum nanoseconds interval time
   */
  public abstract long getAdvancedIntegrationTimeMaximum();

  /**
   * @return increment of nanoseconds interval time
   */
  public abstract long getAdvancedIntegrationTimeIncrement();
}
