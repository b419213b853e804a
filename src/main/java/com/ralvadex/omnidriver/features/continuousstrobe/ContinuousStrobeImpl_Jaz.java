/*
 * Implements the continuous strobe for Jaz devices, reached either by USB bulk transfer or by a
 * network socket through the two nested subclasses. The abstract base records the requested delay
 * and builds the set-delay message in the output buffer. Each subclass first records the delay
 * through the base, then locks the buffer, builds the message and sends its first 17 bytes over
 * its own transport. Delays become counts at 12 per microsecond and are sent as a 32-bit
 * big-endian value. Mode type, delay after integration and enable are accepted and ignored.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

public abstract class ContinuousStrobeImpl_Jaz  implements ContinuousStrobeGUIProvider
{
    public void setContinuousStrobeDelay( int delayMicros ) throws IOException
    {
        // The base version only records the value, with no range check; the nested subclasses call
        // it and then transmit.
        strobeDelay = new Integer( delayMicros );
    }

    public Integer getContinuousStrobeDelay()
    {
        return strobeDelay;
    }

    public int getContinuousStrobeDelayMinimum()
    {
        return CONTINUOUS_STROBE_MIN;
    }

    public int getContinuousStrobeDelayMaximum()
    {
        return CONTINUOUS_STROBE_MAX;
    }

    public int getContinuousStrobeDelayIncrement( int magnitude )
    {
        // The magnitude argument is ignored; the step is always 1 µs.
        return CONTINUOUS_STROBE_STEP;
    }

    public double continuousStrobeCountsToMicros( int counts )
    {
        // Divides by 12, so 120 counts gives 10.0 µs; setupSetDelayMessage multiplies by the same
        // factor.
        return counts / countsToMicros;
    }

    public String[] getFeatureGUIClassnames()
    {
        // Yields
        // com.ralvadex.omnidriver.guisupport.features.continuousstrobe.ContinuousStrobePanel from
        // the two path fields below.
        return new String[]
                {
                    panelPath + "." + featurePath
                };
    }

    protected int setupSetDelayMessage( int delayMicros )
    {
        // Clears the whole buffer so every byte after the six written below is zero in the 17-byte
        // message; out must hold at least 17 bytes.
        for( int i = 0; i < out.length; i++ )
        {
            out[i] = 0;
        }

        // counts are sent as an unsigned 32-bit value
        int counts = (int) (long) Math.rint( delayMicros * countsToMicros );

        // Two fixed header bytes, then the counts most significant byte first; e.g. 1000 µs is
        // 12000 counts = 0x00002EE0, giving 00 00 2E E0 in out[2..5]. The maximum of 357913941 µs
        // gives 4294967292 counts, which the int cast makes negative while the four bytes still
        // carry the unsigned value.
        out[0] = (byte) 0xC7;
        out[1] = (byte) 0x66;
        out[2] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( counts ) );
        out[3] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( counts ) );
        out[4] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( counts ) );
        out[5] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( counts ) );

        // Fixed message length: the six filled bytes plus zero padding.
        return 17;
    }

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
    /**
     * 357913941 * 12 = 4294967292, so the maximum delay stays within an unsigned 32-bit count.
     */
    private static double countsToMicros = 12.0;
    private static final int CONTINUOUS_STROBE_MIN = 0;
    private static final int CONTINUOUS_STROBE_MAX = 357913941;
    private static final int CONTINUOUS_STROBE_STEP = 1;
    /**
     * Last requested delay, null until the first set; never read back from the device.
     */
    private Integer strobeDelay = null;
    protected byte[] in;
    protected byte[] out;
    protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
    /**
     * Combined with featurePath in getFeatureGUIClassnames.
     */
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    public static class USB extends ContinuousStrobeImpl_Jaz
    {
        private USBInterface usb;

        public USB( USBInterface usbInt )
        {
            this.usb = usbInt;
            // Uses the USB interface's own buffers, so every instance built on the same interface
            // locks the same output array.
            this.in = usb.getInputBuffer();
            this.out = usb.getOutputBuffer();
        }

        @Override
        public void setContinuousStrobeDelay( int delayMicros ) throws IOException
        {
            // Records the delay before sending, so the getter reports it even if the transfer
            // throws.
            super.setContinuousStrobeDelay( delayMicros );

            // The lock covers both building and sending, so another thread locking out cannot
            // overwrite the message in between.
            synchronized( out )
            {
                int length = setupSetDelayMessage( delayMicros );
                usb.bulkOut( dataOutEndPoint, out, length );
            }
        }

        /**
         * Bulk OUT endpoint 1 with 512-byte packets, using the USB standard descriptor length 7
         * and type 5.
         */
        private USBEndpointDescriptor dataOutEndPoint =
                new USBEndpointDescriptor( (byte) 7, (byte) 5, DATA_OUT,
                (byte) 2, MAX_PACKET_SIZE, (byte) 0 );
        private USBEndpointDescriptor lowSpeedInEndPoint =
                new USBEndpointDescriptor( (byte) 7, (byte) 5,
                LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0 );
        private static final short DATA_OUT = 0x0001;
        private static final short LOW_SPEED_DATA_IN = 0x0081;
        private static final short MAX_PACKET_SIZE = 0x0200;
    }

    public static class Network extends ContinuousStrobeImpl_Jaz
    {
        private Socket socket;

        public Network( Socket sock, byte[] inputBuffer, byte[] outputBuffer )
        {
            // The caller supplies the buffers; the lock in setContinuousStrobeDelay only orders
            // users that synchronize on the same output array.
            this.socket = sock;
            this.in = inputBuffer;
            this.out = outputBuffer;
        }

        @Override
        public void setContinuousStrobeDelay( int delayMicros ) throws IOException
        {
            super.setContinuousStrobeDelay( delayMicros );

            synchronized( out )
            {
                int length = setupSetDelayMessage( delayMicros );
                // Writes the 17-byte message straight to the socket's output stream; no reply is
                // read.
                socket.getOutputStream().write( out, 0, length );
            }
        }
    }

    /** references out of the basic types used by this class. */
    private static String __extern__=
        "__extern__\n"+
	"<init>,()V\n"+
	"setContinuousStrobeDelay,(I)V\n"+
	"getContinuousStrobeDelay,()Ljava/lang/Integer;\n"+
	"getContinuousStrobeDelayMinimum,()I\n"+
	"getContinuousStrobeDelayMaximum,()I\n"+
	"getContinuousStrobeDelayIncrement,(I)I\n"+
	"continuousStrobeCountsToMicros,(I)D\n"+
	"getFeatureGUIClassnames,()[Ljava/lang/String;\n"+
	"setContinuousModeType,(Z)V\n"+
	"getContinuousModeType,()Z\n"+
	"setDelayAfterIntegration,(I)V\n"+
	"getDelayAfterIntegration,()I\n"+
	"setContinuousEnable,(Z)V\n"+
	"getContinuousEnable,()Z\n";
}
