package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.BitSet;

/**
 * The GPIO lines of the Jaz, one bit per pin in three DPU registers: 0x67 the mux (1 gives the
 * pin to its alternate function), 0x68 the direction (1 for an output) and 0x69 the values. A
 * register is written with the 17-byte message 0xC7, register, value most significant byte
 * first, and read with 0xC8, register, whose 17-byte reply repeats both before the value. The
 * USB and Network subclasses carry the messages; setting one bit reads the register first.
 */
public abstract class GPIOImpl_Jaz implements GPIOGUIProvider {

    protected static final int REGISTER_MUX = 0x67;
    protected static final int REGISTER_DIRECTION = 0x68;
    protected static final int REGISTER_VALUE = 0x69;

    private static final int NUMBER_OF_PINS = 10;

    protected byte[] in;
    protected byte[] out;

    protected String featurePath = "gpio.GPIOPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    /** Sends a built message of the given length. */
    protected abstract void send(int length) throws IOException;

    /** Reads the 17-byte reply into in. */
    protected abstract void receive() throws IOException;

    public int getNumberOfPins() {
        return NUMBER_OF_PINS;
    }

    public int getTotalGPIOBits() {
        return NUMBER_OF_PINS;
    }

    public BitSet getValueBits() throws IOException {
        return toBitSet(readRegister(REGISTER_VALUE));
    }

    /** @return 1 when the pin is high, else 0 */
    public int getValueBit(int bitNumber) throws IOException {
        return (readRegister(REGISTER_VALUE) >> bitNumber) & 1;
    }

    public void setValueAllBits(BitSet bitSet) throws IOException {
        writeRegister(REGISTER_VALUE, toBitmask(bitSet));
    }

    public void setValueBitmask(short bitmask) throws IOException {
        writeRegister(REGISTER_VALUE, bitmask & 0xFFFF);
    }

    public void setValueBit(int bit, boolean value) throws IOException {
        setRegisterBit(REGISTER_VALUE, bit, value);
    }

    public BitSet getDirectionBits() throws IOException {
        return toBitSet(readRegister(REGISTER_DIRECTION));
    }

    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        writeRegister(REGISTER_DIRECTION, toBitmask(bitSet));
    }

    public void setDirectionBitmask(short bitmask) throws IOException {
        writeRegister(REGISTER_DIRECTION, bitmask & 0xFFFF);
    }

    public void setDirectionBit(int bit, boolean value) throws IOException {
        setRegisterBit(REGISTER_DIRECTION, bit, value);
    }

    public BitSet getMuxBits() throws IOException {
        return toBitSet(readRegister(REGISTER_MUX));
    }

    public void setMuxAllBits(BitSet bitSet) throws IOException {
        writeRegister(REGISTER_MUX, toBitmask(bitSet));
    }

    public void setMuxBitmask(short bitmask) throws IOException {
        writeRegister(REGISTER_MUX, bitmask & 0xFFFF);
    }

    public void setMuxBit(int bit, boolean value) throws IOException {
        setRegisterBit(REGISTER_MUX, bit, value);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    /** @return the bits of the pins, bit n for pin n */
    protected BitSet toBitSet(int bitmask) {
        BitSet bits = new BitSet(NUMBER_OF_PINS);
        for (int i = 0; i < NUMBER_OF_PINS; i++) {
            bits.set(i, ((bitmask >> i) & 1) != 0);
        }
        return bits;
    }

    /** @return the bitmask of the pins set in the BitSet; bits past the last pin are dropped */
    protected int toBitmask(BitSet bits) {
        int bitmask = 0;
        for (int i = 0; i < NUMBER_OF_PINS; i++) {
            if (bits.get(i)) {
                bitmask |= 1 << i;
            }
        }
        return bitmask;
    }

    protected void setRegisterBit(int register, int bit, boolean value) throws IOException {
        if (bit < 0 || bit >= NUMBER_OF_PINS) {
            throw new IllegalArgumentException("GPIO pin " + bit + " is outside 0 - " + (NUMBER_OF_PINS - 1));
        }
        int bitmask = readRegister(register);
        bitmask = value ? (bitmask | (1 << bit)) : (bitmask & ~(1 << bit));
        writeRegister(register, bitmask);
    }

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

    public static class USB extends GPIOImpl_Jaz {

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

    public static class Network extends GPIOImpl_Jaz {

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
                    throw new IOException("Connection closed while reading a GPIO register");
                }
                read += count;
            }
        }
    }
}
