/*
 * Reads and writes Jaz DPU registers by building each message in two shared byte buffers and
 * passing it to a transport subclass. The base class owns the message layout and the locking, and
 * subclasses only move bytes. USB sends on bulk endpoints and uses the USBInterface's own buffers,
 * while Network writes to a socket and reads back exactly 17 bytes. A subclass constructor must
 * set in and out before any call, because both methods lock on them.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The DPU registers of a Jaz. A register is written with the 17-byte message 0xC7, register,
 * value most significant byte first, and read with 0xC8, register, whose 17-byte reply repeats
 * both before the value. The USB and Network subclasses carry the messages.
 */
public abstract class DPURegisters {

    /**
     * Reply buffer, at least 17 bytes long; receive fills it, and readRegister then takes the
     * value from bytes 2 to 5.
     */
    protected byte[] in;
    protected byte[] out;

    /** Sends a built message of the given length. */
    protected abstract void send(int length) throws IOException;

    /** Reads the 17-byte reply into in. */
    protected abstract void receive() throws IOException;

    public void writeRegister(int register, int value) throws IOException {
        // The whole buffer is cleared so that bytes 6 to 16 of the 17-byte message are zero rather
        // than leftovers; writeRegister(0x10, 0x12345678) sends C7 10 12 34 56 78 and eleven
        // zeros.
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

    public int readRegister(int register) throws IOException {
        // Both locks are held across send and receive, so no other message can reuse the buffers
        // between a request and its reply; this method takes in before out, while writeRegister
        // takes only out.
        synchronized (in) {
            synchronized (out) {
                out[0] = (byte) 0xC8;
                out[1] = (byte) register;
                // Only the opcode and register go out, so the bytes left in out from earlier calls
                // are not sent.
                send(2);
                receive();
                return ByteRoutines.makeDWord(in[2], in[3], in[4], in[5]);
            }
        }
    }

    public static class USB extends DPURegisters {

        private USBInterface usb;

        private static final short DATA_OUT = 0x01;
        /**
         * The 0x80 bit marks an IN endpoint, so this is endpoint 1 read toward the host, paired
         * with OUT endpoint 0x01.
         */
        private static final short LOW_SPEED_DATA_IN = 0x81;
        private static final short MAX_PACKET_SIZE = 0x200;

        /**
         * The arguments follow the standard USB endpoint descriptor: length 7, type 5 (endpoint),
         * address, attributes 2 (bulk), a 512-byte maximum packet and interval 0.
         */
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

    public static class Network extends DPURegisters {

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
            // A socket read may return fewer bytes than asked, so reading goes on until 17 are in;
            // a negative count means the stream ended and becomes an IOException instead of an
            // endless loop.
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
