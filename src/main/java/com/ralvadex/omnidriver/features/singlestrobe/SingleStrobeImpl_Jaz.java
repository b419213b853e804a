package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Single strobe of the Jaz: the high and low times are DPU registers 0x63 and 0x64, in counts of
 * its 12 MHz clock. This class builds the 17-byte write message (0xC7) and the read request
 * (0xC8) and decodes the read reply; the USB and Network subclasses carry them.
 */
public abstract class SingleStrobeImpl_Jaz implements SingleStrobeGUIProvider {

    protected static final int REGISTER_HIGH = 0x63;
    protected static final int REGISTER_LOW = 0x64;

    private static final double COUNTS_PER_MICROSECOND = 12.0;
    private static final int STROBE_MIN = 0;
    private static final int STROBE_MAX = Integer.MAX_VALUE;
    private static final int STROBE_STEP = 1;

    protected byte[] in;
    protected byte[] out;

    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    /** Sends a built message of the given length. */
    protected abstract void send(int length) throws IOException;

    /** Reads the 17-byte reply into in. */
    protected abstract void receive() throws IOException;

    public void setSingleStrobeHigh(int counts) throws IOException {
        writeRegister(REGISTER_HIGH, counts);
    }

    public void setSingleStrobeLow(int counts) throws IOException {
        writeRegister(REGISTER_LOW, counts);
    }

    public int getSingleStrobeHigh() throws IOException {
        return readRegister(REGISTER_HIGH);
    }

    public int getSingleStrobeLow() throws IOException {
        return readRegister(REGISTER_LOW);
    }

    public double getSingleStrobeCountsToMicros(int counts) {
        return counts / COUNTS_PER_MICROSECOND;
    }

    public int getSingleStrobeMinimum() {
        return STROBE_MIN;
    }

    public int getSingleStrobeMaximum() {
        return STROBE_MAX;
    }

    public int getSingleStrobeIncrement() {
        return STROBE_STEP;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    /** 0xC7, the register, then the value most significant byte first; 17 bytes in all. */
    protected void writeRegister(int register, int value) throws IOException {
        synchronized (out) {
            for (int i = 0; i < out.length; i++) {
                out[i] = 0;
            }
            out[0] = (byte) 0xC7;
            out[1] = (byte) register;
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(value));
            out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(value));
            out[4] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(value));
            out[5] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(value));
            send(17);
        }
    }

    /** 0xC8 and the register; the reply repeats both, then the value most significant byte first. */
    protected int readRegister(int register) throws IOException {
        synchronized (in) {
            synchronized (out) {
                out[0] = (byte) 0xC8;
                out[1] = (byte) register;
                send(2);
                receive();
                return ByteRoutines.makeDWord(in[2], in[3], in[4], in[5]);
            }
        }
    }

    public static class USB extends SingleStrobeImpl_Jaz {

        private USBInterface usb;

        private static final short DATA_OUT = 0x01;
        private static final short LOW_SPEED_DATA_IN = 0x81;
        private static final short MAX_PACKET_SIZE = 0x200;

        private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte) 7,
                (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        private USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7,
                (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        public USB(USBInterface usbInt) {
            usb = usbInt;
            in = usb.getInputBuffer();
            out = usb.getOutputBuffer();
        }

        protected void send(int length) throws IOException {
            usb.bulkOut(dataOutEndPoint, out, length);
        }

        protected void receive() throws IOException {
            usb.bulkIn(lowSpeedInEndPoint, in, 17);
        }
    }

    public static class Network extends SingleStrobeImpl_Jaz {

        private Socket socket;

        /** The buffers must hold at least 17 bytes. */
        public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer) {
            socket = sock;
            in = inputBuffer;
            out = outputBuffer;
        }

        protected void send(int length) throws IOException {
            socket.getOutputStream().write(out, 0, length);
        }

        protected void receive() throws IOException {
            InputStream stream = socket.getInputStream();
            for (int read = 0; read < 17;) {
                int count = stream.read(in, read, 17 - read);
                if (count < 0) {
                    throw new IOException("Connection closed while reading a register");
                }
                read += count;
            }
        }
    }
}
