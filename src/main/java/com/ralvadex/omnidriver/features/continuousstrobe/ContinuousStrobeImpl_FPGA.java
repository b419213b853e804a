/*
 * Drives the continuous strobe of FPGA-based devices by programming two registers, a timer value
 * and a base clock. The delay in microseconds is timer * (base clock + 1) / 48. The constructor
 * reads both registers back, so getContinuousStrobeDelay reflects device state from the start.
 * setContinuousStrobeDelay picks a microsecond setting (timer 48) or a millisecond setting (timer
 * 48000) by the bit length of the request, writes both registers and caches what it wrote. The
 * suggested GUI step follows the same bit-length rule through updateDelayIncrement.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

public class ContinuousStrobeImpl_FPGA extends ContinuousStrobeImpl
    implements ContinuousStrobeGUIProvider, MasterClockDivisorListener
{

  /**
   * The max value that can be entered as range for a continuous strobe delay
   */
  private final int MAX_DELAY = 64000000;

  /**
   * The minimum value that can be entered as range for a continuous strobe delay
   */
  private final int MIN_DELAY = 1;

  /**
   * The number by which the delay will be incremented by
   */
  private int delayIncrement;

  /**
   * The number of counts per microsecond
   *
   */
  private double countsPerMicros;

  /**
   * The current delay
   */
  private Integer delay;

  /**
   * The current base clock number
   */
  private Integer baseClock;
  protected String featurePath;

  public ContinuousStrobeImpl_FPGA( USBInterface usbInt ) throws IOException 
  {
    super( usbInt );
    delayIncrement = 1;
    // Timer ticks per microsecond; continuousStrobeCountsToMicros(480) returns 10.0.
    countsPerMicros = 48;
    delay = null;
    baseClock = null;
    featurePath = "continuousstrobe.ContinuousStrobePanel";
    // Reads registers during construction, so creating the object needs a working device and may
    // throw IOException.
    init();
  }

  /**
   * The initialization method for the ContinuousStrobeImpl_FPGA
   */

  private void init() throws IOException
  {
    // delay holds the raw timer register value, not microseconds; this class itself only writes 48
    // or 48000.
    delay = new Integer( getFPGA( FPGARegisters.FPGA_CSTROBE_INT ) );
    baseClock = new Integer( getFPGA( FPGARegisters.FPGA_CSTROBE_CLOCK ) );
  }

  

  public int getContinuousStrobeDelayIncrement( int magnitude )
  {
    // Recomputes the step from the caller's magnitude on each call, replacing whatever
    // setContinuousStrobeDelay last stored.
    updateDelayIncrement( magnitude );
    return this.delayIncrement;
  }

  public int getContinuousStrobeDelayMaximum()
  {
    return MAX_DELAY;
  }

  public int getContinuousStrobeDelayMinimum()
  {
    return MIN_DELAY;
  }

  public Integer getContinuousStrobeDelay()
  {
    if( null != this.delay && null != this.baseClock )
    {
      // Widens to long before multiplying so a 48000 timer times a large base clock cannot
      // overflow int. For example, timer 48 with base clock 999 gives 48 * 1000 / 48 = 1000 µs,
      // and timer 48000 with base clock 99 gives 100000 µs.
      return new Integer( (int) ( ( (long) this.delay.intValue()
          * ( this.baseClock.intValue() + 1 ) ) / 48 ) );
    }
    else
    {
      return null;
    }
  }

  private void updateDelayIncrement( long magnitude )
  {
    double numberBits = 0d;
    // bits is the bit length of magnitude: 65535 gives 16 and a step of 1, while 65536 gives 17
    // and a step of 1000. A magnitude of 0 yields negative infinity and a negative one NaN; after
    // the int cast both land below 17, giving step 1.
    numberBits = ( Math.log( magnitude ) / Math.log( 2.0 ) );
    int bits = (int) Math.floor( numberBits ) + 1;
    if( bits < 17 )
    {
      this.delayIncrement = 1;
    }
    else
    {
      this.delayIncrement = 1000;
    }
  }

  public void setContinuousStrobeDelay( int delayMicros ) throws IOException 
  {
    int timerValue = 48;
    int baseClockValue = 0;
    double numberBits = 0d;
    // Same bit-length test as updateDelayIncrement. Up to 65535 µs the base clock is delayMicros -
    // 1 with timer 48, so 1000 µs writes 999.
    numberBits = ( Math.log( delayMicros ) / Math.log( 2.0 ) );
    int bits = (int) Math.floor( numberBits ) + 1;

    updateDelayIncrement( delayMicros );
    if( bits < 17 )
    {
      baseClockValue = delayMicros - 1;
    }
    else
    {
      // Rejection depends on bit length alone: requests of 67108864 µs or more throw before any
      // register is written.
      if( bits > 26 )
      {
        throw new IllegalArgumentException(
            "Input strobe delay too large (" + delayMicros + " > "
                + MAX_DELAY + ")" );
      }
      timerValue = 48000;
      // Millisecond resolution: 123456 µs becomes base clock 122, which reads back as 48000 * 123
      // / 48 = 123000 µs.
      baseClockValue = ( delayMicros / 1000 ) - 1;
    }
    // The timer register is written before the clock register. If the second write throws, the
    // device holds the new timer with the old clock while the cached fields keep their old values.
    setFPGA( FPGARegisters.FPGA_CSTROBE_INT, timerValue );
    setFPGA( FPGARegisters.FPGA_CSTROBE_CLOCK, baseClockValue );
    this.delay = new Integer( timerValue );
    this.baseClock = new Integer( baseClockValue );
  }

  public double continuousStrobeCountsToMicros( int counts )
  {
    return counts / countsPerMicros;
  }

  /**
   * Clock divisor changes are ignored; the conversion stays fixed at 48 counts per µs.
   */
  public void masterClockChanged( long newValue )
  {
    return;
  }

  public String[] getFeatureGUIClassnames()
  {
    return new String[]
        {
          panelPath + "." + featurePath
        };
  }

  /**
   * Mode type, delay after integration and enable are accepted and ignored here; their getters
   * return false or 0.
   */
  @Override
  public void setContinuousModeType( boolean mode ) throws IOException
  {
  }

  @Override
  public boolean getContinuousModeType()
  {
    return false;
  }

  @Override
  public void setDelayAfterIntegration( int delay ) throws IOException
  {
  }

  @Override
  public int getDelayAfterIntegration()
  {
    return 0;
  }

  @Override
  public void setContinuousEnable( boolean value )
  {
  }

  @Override
  public boolean getContinuousEnable()
  {
    return false;
  }

  /** references out of the basic types used by this class. */
  private static String __extern__=
    "__extern__\n"+
	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
	"getContinuousStrobeDelayIncrement,(I)I\n"+
	"getContinuousStrobeDelayMaximum,()I\n"+
	"getContinuousStrobeDelayMinimum,()I\n"+
	"getContinuousStrobeDelay,()Ljava/lang/Integer;\n"+
	"setContinuousStrobeDelay,(I)V\n"+
	"continuousStrobeCountsToMicros,(I)D\n"+
	"masterClockChanged,(J)V\n"+
	"getFeatureGUIClassnames,()[Ljava/lang/String;\n"+
	"setContinuousModeType,(Z)V\n"+
	"getContinuousModeType,()Z\n"+
	"setDelayAfterIntegration,(I)V\n"+
	"getDelayAfterIntegration,()I\n"+
	"setContinuousEnable,(Z)V\n"+
	"getContinuousEnable,()Z\n";
}
