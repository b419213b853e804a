/*
 * Drives the continuous strobe of an ADC1000 device over USB bulk transfers. Delays are given in
 * microseconds but sent to the hardware in whole milliseconds. setContinuousStrobeDelay converts
 * and validates the value, writes a three-byte command into the inherited output buffer and sends
 * it to the bulk OUT endpoint. It then caches the requested microseconds for
 * getContinuousStrobeDelay. Range and step getters return fixed values set in the constructor, and
 * the mode-type, delay-after-integration and enable operations keep no state.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ContinuousStrobeImpl_ADC1000 extends ContinuousStrobeImpl
{

    /**
     * The number of counts per microsecond
     */
    private double countsPerMicros;

    /**
     * The current delay
     */
    private Integer currentDelay;

    /**
     * Minimum delay in microseconds
     */
    private int DELAY_MIN;

    /**
     * Maximum delay in microseconds
     */
    private int DELAY_MAX;

    /**
     * Delay step size in microseconds
     */
    private int DELAY_STEP;

    protected String featurePath;

    public ContinuousStrobeImpl_ADC1000( USBInterface usbInt )
    {
        super( usbInt );
        // At 0.001 counts per microsecond one count is 1000 µs, so
        // continuousStrobeCountsToMicros(3) yields 3 / 0.001 = 3000.0.
        countsPerMicros = .001;
        // Stays null until the first successful set; the delay is never read back from the device.
        currentDelay = null;
        DELAY_MIN = 0;
        DELAY_MAX = 255000;
        DELAY_STEP = 1000;
        featurePath = "continuousstrobe.ContinuousStrobePanel";
        // Endpoint descriptors use the USB standard length 7 and type 5 with bulk attribute 2.
        // Address 0x01 is OUT endpoint 1 and 0x81 is IN endpoint 1, each with 512-byte packets.
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT,
                (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN,
                (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    public double continuousStrobeCountsToMicros( int counts )
    {
        return counts / countsPerMicros;
    }

    public void setContinuousStrobeDelay( int delayMicros ) throws IOException
    {
        // Locks the output buffer so that, for threads locking the same buffer, filling and
        // sending the three bytes happen as one step.
        synchronized(out)
        {
            // Integer division truncates toward zero, so 12345 µs becomes 12 ms and values up to
            // 255999 pass the check below.
            int delay = delayMicros / 1000;
            if( delay > 255 || delay < 0 )
            {
                throw new IllegalArgumentException( "Delay is out of allowed range (0 - 255000)" );
            }
            out[0] = 12;
            // The command code comes first, then the 16-bit millisecond count low byte first; e.g.
            // 200 ms gives bytes 12, 0xC8, 0x00.
            out[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( delay ) );
            out[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( delay ) );
            usb.bulkOut( dataOutEndPoint, out, 3 );
            logger.fine( "The continuos strobe delay on the ADC1000-USB has been set to: " + delay );
            // Caches the requested microseconds, not the truncated milliseconds. It is set only
            // after bulkOut returns, so a failed send keeps the previous value.
            currentDelay = new Integer( delayMicros );
        }
    }

    public Integer getContinuousStrobeDelay()
    {
        return currentDelay;
    }

    public int getContinuousStrobeDelayMinimum()
    {
        return DELAY_MIN;
    }

    public int getContinuousStrobeDelayMaximum()
    {
        return DELAY_MAX;
    }

    public int getContinuousStrobeDelayIncrement( int magnitude )
    {
        // The magnitude argument is ignored; the step is always 1000 µs, matching the millisecond
        // value sent by the setter.
        return DELAY_STEP;
    }

    public String[] getFeatureGUIClassnames()
    {
        // panelPath comes from the superclass; joined with featurePath it names the single GUI
        // panel class for this feature.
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
	"continuousStrobeCountsToMicros,(I)D\n"+
	"setContinuousStrobeDelay,(I)V\n"+
	"getContinuousStrobeDelay,()Ljava/lang/Integer;\n"+
	"getContinuousStrobeDelayMinimum,()I\n"+
	"getContinuousStrobeDelayMaximum,()I\n"+
	"getContinuousStrobeDelayIncrement,(I)I\n"+
	"getFeatureGUIClassnames,()[Ljava/lang/String;\n"+
	"setContinuousModeType,(Z)V\n"+
	"getContinuousModeType,()Z\n"+
	"setDelayAfterIntegration,(I)V\n"+
	"getDelayAfterIntegration,()I\n"+
	"setContinuousEnable,(Z)V\n"+
	"getContinuousEnable,()Z\n";

    private static final short DATA_OUT = 0x0001;
    private static final short LOW_SPEED_DATA_IN = 0x0081;
    private static final short MAX_PACKET_SIZE = 0x0200;
}
