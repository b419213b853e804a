package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.util.BitSet;

/**
 * GPIO pins of a spectrometer. The subclass of each device reads and writes the three registers
 * (value, direction, multiplexer); the single-bit and bitmask setters are built on them here.
 */
public abstract class GPIOImpl extends USBFeature implements GPIOGUIProvider {

    protected String featurePath = "gpio.GPIOPanel";

    public GPIOImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /** @return 1 when the pin's value bit is set, else 0 */
    public int getValueBit(int bitNumber) throws IOException {
        return getValueBits().get(bitNumber) ? 1 : 0;
    }

    public void setValueBitmask(short bitmask) throws IOException {
        setValueAllBits(toBitSet(bitmask & 0xFFFF));
    }

    public void setValueBit(int bit, boolean value) throws IOException {
        BitSet bits = getValueBits();
        bits.set(bit, value);
        setValueAllBits(bits);
    }

    public void setDirectionBitmask(short bitmask) throws IOException {
        setDirectionAllBits(toBitSet(bitmask & 0xFFFF));
    }

    public void setDirectionBit(int bit, boolean value) throws IOException {
        BitSet bits = getDirectionBits();
        bits.set(bit, value);
        setDirectionAllBits(bits);
    }

    public void setMuxBitmask(short bitmask) throws IOException {
        setMuxAllBits(toBitSet(bitmask & 0xFFFF));
    }

    public void setMuxBit(int bit, boolean value) throws IOException {
        BitSet bits = getMuxBits();
        bits.set(bit, value);
        setMuxAllBits(bits);
    }

    /** @return the number of register bits, one per pin */
    public int getTotalGPIOBits() {
        return getNumberOfPins();
    }

    /** @return the set bits of the mask, bit 0 first */
    protected static BitSet toBitSet(int mask) {
        BitSet bits = new BitSet();
        for (int i = 0; i < 32; i++) {
            if ((mask & (1 << i)) != 0) {
                bits.set(i);
            }
        }
        return bits;
    }

    /** @return the bits as a mask, bit 0 first */
    protected static int toMask(BitSet bits) {
        int mask = 0;
        for (int i = bits.nextSetBit(0); i >= 0 && i < 32; i = bits.nextSetBit(i + 1)) {
            mask |= 1 << i;
        }
        return mask;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
