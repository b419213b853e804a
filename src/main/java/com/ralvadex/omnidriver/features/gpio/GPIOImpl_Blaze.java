/*
 * Reads and writes GPIO registers by sending binary-protocol messages through the device provider.
 * Each getter queries a register and unpacks four little-endian reply bytes into a BitSet. Each
 * setter packs a BitSet back into four bytes and throws when the device does not acknowledge the
 * message. The single-bit and bitmask setters inherited from GPIOImpl run through these methods,
 * so setting one pin is a register read followed by a write.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.BitSet;

/**
 * GPIO pins through binary-protocol messages: the number of pins is one byte, each register
 * (value, direction, multiplexer) a 32-bit little-endian mask, bit n for pin n.
 */
public class GPIOImpl_Blaze extends GPIOImpl {

    /**
     * Each set message type is its get type plus 0x10, and get messages are sent with a null
     * payload.
     */
    protected static final int GET_NUMBER_OF_PINS = 0x200000;
    protected static final int GET_DIRECTION = 0x200100;
    protected static final int SET_DIRECTION = 0x200110;
    protected static final int GET_MUX = 0x200200;
    protected static final int SET_MUX = 0x200210;
    protected static final int GET_VALUE = 0x200300;
    protected static final int SET_VALUE = 0x200310;

    protected OceanBinaryProtocolProvider device;

    public GPIOImpl_Blaze(OceanBinaryProtocolProvider device, USBInterface usbInt) {
        super(usbInt);
        this.device = device;
    }

    /** @return the number of pins the device reports; 0 when it does not answer */
    public int getNumberOfPins() {
        try {
            byte[] data = device.queryDevice(GET_NUMBER_OF_PINS, null);
            // Only the first reply byte counts, read unsigned, so a byte 0xFF gives 255 rather
            // than -1; a null or empty reply gives 0, the same as an IOException.
            return (null == data || data.length < 1) ? 0 : (data[0] & 0xFF);
        } catch (IOException e) {
            return 0;
        }
    }

    public BitSet getValueBits() throws IOException {
        return readBits(GET_VALUE);
    }

    public void setValueAllBits(BitSet bitSet) throws IOException {
        writeBits(SET_VALUE, bitSet);
    }

    public BitSet getDirectionBits() throws IOException {
        return readBits(GET_DIRECTION);
    }

    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        writeBits(SET_DIRECTION, bitSet);
    }

    public BitSet getMuxBits() throws IOException {
        return readBits(GET_MUX);
    }

    public void setMuxAllBits(BitSet bitSet) throws IOException {
        writeBits(SET_MUX, bitSet);
    }

    private BitSet readBits(int messageType) throws IOException {
        byte[] data = device.queryDevice(messageType, null);
        if (null == data || data.length < 4) {
            throw new IOException("Failed to read GPIO register.");
        }
        // The reply bytes are passed most significant first, so a reply of 05 00 00 00 gives mask
        // 5, which sets pins 0 and 2.
        return toBitSet(ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]));
    }

    private void writeBits(int messageType, BitSet bits) throws IOException {
        // toMask keeps only bits 0 to 31, which is all that fits in the four-byte payload.
        int mask = toMask(bits);
        // Low byte first: mask 0x0105 goes out as 05 01 00 00.
        byte[] data = { (byte) mask, (byte) (mask >> 8), (byte) (mask >> 16), (byte) (mask >> 24) };
        // A refused message becomes an IOException, so the inherited single-bit setters report the
        // failure instead of returning quietly.
        if (!device.sendCommandToDevice(messageType, data)) {
            throw new IOException("Failed to write GPIO register.");
        }
    }
}
