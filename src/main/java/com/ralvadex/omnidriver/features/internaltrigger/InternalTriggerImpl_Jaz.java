/*
 * Remembers the last internal-trigger period and trigger source set through it, and builds the
 * 17-byte commands that set them on the device. The USB and Network subclasses override both
 * setters. Each first calls the base setter to record the value. Then, holding the lock on the
 * shared out buffer, it fills the buffer with setupSetPeriodMessage or setupSetSourceMessage and
 * sends the returned length over a bulk endpoint or a socket stream. Because recording comes
 * first, a failed send still leaves the new value reported by the getters.
 */
package com.ralvadex.omnidriver.features.internaltrigger;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

public abstract class InternalTriggerImpl_Jaz implements InternalTriggerGUIProvider {
    // period of internal trigger, in microseconds
    private Integer triggerPeriod = null;
  
    // external, logic zero, logic one, or internal trigger 
    private TriggerSource triggerSource = null;
    
    // shared message buffers, supplied by the subclasses
    protected byte[] in, out;

    protected String featurePath="internaltrigger.InternalTriggerPanel";
    protected String panelPath="com.ralvadex.omnidriver.guisupport.features";

    public void setInternalTriggerPeriodMicros( int microseconds ) throws IOException {
        triggerPeriod = new Integer( microseconds );
        // nothing else to do here; the subclasses send the message to the device
    }

    public Integer getInternalTriggerPeriodMicros() {
        return triggerPeriod;
    }

    private static final int INTERNAL_TRIGGER_MIN = 0;
    /**
     * 357913941 × 12 = 4294967292, the largest period whose count still fits in 32 unsigned bits.
     */
    private static final int INTERNAL_TRIGGER_MAX = 357913941;

    public int getInternalTriggerPeriodMinimum() {
        return INTERNAL_TRIGGER_MIN;
    }

    public int getInternalTriggerPeriodMaximum() {
        return INTERNAL_TRIGGER_MAX;
    }

    // clock counts per microsecond of trigger period
    private static double countsToMicros = 12.0;

    private static final int INTERNAL_TRIGGER_STEP = 1; 

    public int getInternalTriggerPeriodIncrement() {
        return INTERNAL_TRIGGER_STEP ;
    }

    public void setTriggerSource( TriggerSource source ) throws IOException {
        triggerSource = source;
    }

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    public String[] getFeatureGUIClassnames() {
        String [] classes = new String[1];

        classes[0] = panelPath + "." + featurePath;

        return classes;
    }

    protected int setupSetPeriodMessage( int microseconds ) {
        // Clearing the whole buffer leaves every byte not set below at zero, since all 17 bytes
        // are sent.
        for( int i = 0; i < out.length ; i++) out[i] = 0;
        // For 1000 µs, rint(12000.0) gives 12000 counts. The cast goes through long so that a
        // count above Integer.MAX_VALUE keeps its low 32 bits rather than clamping: at the maximum
        // period, 4294967292 becomes the bit pattern 0xFFFFFFFC.
        int counts = (int) (long) Math.rint( microseconds * countsToMicros );
        out[0] = (byte) 0xc7;  
        out[1] = (byte) 0x62;  
        // The count fills bytes 2 to 5, high word before low word.
        out[2] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( counts ) );
        out[3] = ByteRoutines.getLowByte(  ByteRoutines.getHighWord( counts ) );
        out[4] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( counts ) );
        out[5] = ByteRoutines.getLowByte(  ByteRoutines.getLowWord( counts ) );
        return 17;  // 17 byte message
    }

    protected int setupSetSourceMessage( TriggerSource source ) {
        for( int i = 0; i < out.length ; i++) out[i] = 0;
        out[0] = (byte) 0xc7;  
        // Byte 0 is the same in both commands; byte 1 picks the setting, 0x61 here and 0x62 for
        // the period.
        out[1] = (byte) 0x61;  
        out[2] = (byte) 0x00;  
        // The source's device code goes in byte 3; for the predefined instances it is 0, 2, 3 or
        // 4.
        out[3] = (byte) source.getMode();  
        return 17;  // 17 byte message
    }
    
    /**
     * Sends the commands as bulk transfers on endpoint 1, using the USB interface's own input and
     * output buffers; writes lock on out because other users may share that buffer.
     */
    public static class USB extends InternalTriggerImpl_Jaz { 

        private USBInterface usb;

        // Parameters for setting the trigger period and source via the bulk endpoints 
        private static final short DATA_OUT = 1;
        private static final short LOW_SPEED_DATA_IN = 0x81;
        private static final short MAX_PACKET_SIZE = 512;

        private USBEndpointDescriptor dataOutEndPoint =
            new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0x0);
        private USBEndpointDescriptor lowSpeedInEndPoint =
            new USBEndpointDescriptor((byte)0x07, (byte)0x05, LOW_SPEED_DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x0);

        public USB( USBInterface usbInt ) {
            usb = usbInt;
            in = usb.getInputBuffer();
            out = usb.getOutputBuffer();
        }

        public void setInternalTriggerPeriodMicros( int microseconds ) throws IOException {
            super.setInternalTriggerPeriodMicros(microseconds);
            synchronized( out ) {
                int length = setupSetPeriodMessage( microseconds );
                usb.bulkOut( dataOutEndPoint, out, length );
            }
        }

        public void setTriggerSource( TriggerSource source ) throws IOException {
            super.setTriggerSource(source);
            synchronized( out ) {
                int length = setupSetSourceMessage( source );
                usb.bulkOut( dataOutEndPoint, out, length );
            }
        }
    }

    /**
     * Writes the commands to the socket's output stream, using buffers supplied by the caller.
     */
    public static class Network extends InternalTriggerImpl_Jaz {

        private Socket socket;

        public Network( Socket sock, byte[] inputBuffer, byte[] outputBuffer ) {
            socket = sock;
            in = inputBuffer;
            out = outputBuffer;
        }

        public void setInternalTriggerPeriodMicros( int microseconds ) throws IOException {
            super.setInternalTriggerPeriodMicros(microseconds);
            synchronized( out ) {
                int length = setupSetPeriodMessage( microseconds );
                socket.getOutputStream().write(out, 0, length);
            }
        }

        public void setTriggerSource( TriggerSource source ) throws IOException {
            super.setTriggerSource(source);
            synchronized( out ) {
                int length = setupSetSourceMessage( source );
                socket.getOutputStream().write(out, 0, length);
            }
        }
    }
    
    private static String __extern__=
        "__extern__\n"+
        "<init>,()V\n" + 
        "setInternalTriggerPeriodMicros,(I)V\n" + 
        "getInternalTriggerPeriodMicros,()Ljava/lang/Integer;\n" + 
        "getInternalTriggerPeriodMinimum,()I\n" + 
        "getInternalTriggerPeriodMaximum,()I\n" + 
        "getInternalTriggerPeriodIncrement,()I\n" + 
        "setTriggerSource,(Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;)V\n" + 
        "getTriggerSource,()Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
