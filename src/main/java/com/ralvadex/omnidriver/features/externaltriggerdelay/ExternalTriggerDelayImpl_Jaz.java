package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

/**
 * External trigger delay of the Jaz, kept in a DPU register in counts of its 12 MHz clock. The
 * cached delay answers the getter; the USB and Network subclasses send the 17-byte set-delay
 * message that this class builds.
 */
public abstract class ExternalTriggerDelayImpl_Jaz implements ExternalTriggerDelayGUIProvider {

    private static final double COUNTS_PER_MICROSECOND = 12.0;
    private static final int DELAY_MIN = 0;
    private static final int DELAY_MAX = Integer.MAX_VALUE;
    private static final int DELAY_STEP = 1;

    private Integer delay = null;

    protected byte[] out;

    protected String featurePath = "externaltriggerdelay.ExternalTriggerDelayPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    /** Only caches the value; the subclasses send it. */
    public void setExternalTriggerDelay(int counts) throws IOException {
        delay = new Integer(counts);
    }

    public Integer getExternalTriggerDelay() {
        return delay;
    }

    public int getExternalTriggerDelayMinimum() {
        return DELAY_MIN;
    }

    public int getExternalTriggerDelayMaximum() {
        return DELAY_MAX;
    }

    public int getExternalTriggerDelayIncrement() {
        return DELAY_STEP;
    }

    /** At 12 counts per microsecond, 120 counts are 10.0 us. */
    public double triggerDelayCountsToMicroseconds(int counts) {
        return counts / COUNTS_PER_MICROSECOND;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    /**
     * Builds the set-delay message in out: 0xC7, register 0x65, then the counts most significant
     * byte first, the rest zero.
     *
     * @return its length, always 17
     */
    protected int setupSetDelayMessage(int counts) {
        for (int i = 0; i < out.length; i++) {
            out[i] = 0;
        }
        out[0] = (byte) 0xC7;
        out[1] = (byte) 0x65;
        out[2] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(counts));
        out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(counts));
        out[4] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
        out[5] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));
        return 17;
    }

    public static class USB extends ExternalTriggerDelayImpl_Jaz {

        private USBInterface usb;

        private static final short DATA_OUT = 0x01;
        private static final short MAX_PACKET_SIZE = 0x200;

        private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte) 7,
                (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        public USB(USBInterface usbInt) {
            usb = usbInt;
            out = usb.getOutputBuffer();
        }

        public void setExternalTriggerDelay(int counts) throws IOException {
            super.setExternalTriggerDelay(counts);
            synchronized (out) {
                int length = setupSetDelayMessage(counts);
                usb.bulkOut(dataOutEndPoint, out, length);
            }
        }
    }

    public static class Network extends ExternalTriggerDelayImpl_Jaz {

        private Socket socket;

        /** out must hold at least 17 bytes. */
        public Network(Socket sock, byte[] outputBuffer) {
            socket = sock;
            out = outputBuffer;
        }

        public void setExternalTriggerDelay(int counts) throws IOException {
            super.setExternalTriggerDelay(counts);
            synchronized (out) {
                int length = setupSetDelayMessage(counts);
                socket.getOutputStream().write(out, 0, length);
            }
        }
    }
}
