/*
 * Gives STS devices the same continuous strobe shape as the QEPro class, with delay limits of 50
 * µs to 5 s (5,000,000 µs) in 1 µs steps. The delay itself goes out through the inherited Ocean
 * Binary Protocol command. The mode, enable and delay-after-integration setters change nothing,
 * and their getters always return false or 0.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;

import java.io.IOException;

public class ContinuousStrobeImpl_STSBase extends ContinuousStrobeImpl_OBP
{
   public static final int PERIOD_MINIMUM_USEC = 50;
   public static final int PERIOD_MAXIMUM_USEC = 5 * 1000 * 1000;
   public static final int PERIOD_INCREMENT_USEC = 1;
   public static final int COUNTS_PER_USEC = 1;

   public ContinuousStrobeImpl_STSBase(STSBase sts, USBInterface usbInt) {
      super(sts, usbInt);
   }
   
   public int getContinuousStrobeDelayMinimum() {
      return PERIOD_MINIMUM_USEC;
   }

   public int getContinuousStrobeDelayMaximum() {
      return PERIOD_MAXIMUM_USEC;
   }

   public int getContinuousStrobeDelayIncrement(int magnitude) {
      return PERIOD_INCREMENT_USEC;
   }

   /**
    * Integer division runs first, so counts come back as the same number in microseconds; for
    * example, 1200 becomes 1200.0.
    */
   public double continuousStrobeCountsToMicros(int counts) {
      return (counts/COUNTS_PER_USEC);
   }

   public void setContinuousModeType(boolean mode) throws IOException {}
   public boolean getContinuousModeType() { return false; }
   public void setDelayAfterIntegration(int delay) throws IOException {}
   public int getDelayAfterIntegration() { return 0; }
   public void setContinuousEnable(boolean value) {}
   public boolean getContinuousEnable() { return false; }
}
