package com.ralvadex.omnidriver.features.gpio;

import java.io.IOException;
import java.util.BitSet;

/**
 * General-purpose input/output pins: for each pin a value, a direction (set for output) and a
 * multiplexer bit (set for the pin's alternate function). Bit n is pin n.
 */
public interface GPIO {

    BitSet getValueBits() throws IOException;

    int getValueBit(int bitNumber) throws IOException;

    void setValueAllBits(BitSet bitSet) throws IOException;

    void setValueBitmask(short bitmask) throws IOException;

    void setValueBit(int bit, boolean value) throws IOException;

    BitSet getDirectionBits() throws IOException;

    void setDirectionAllBits(BitSet bitSet) throws IOException;

    void setDirectionBitmask(short bitmask) throws IOException;

    void setDirectionBit(int bit, boolean value) throws IOException;

    BitSet getMuxBits() throws IOException;

    void setMuxAllBits(BitSet bitSet) throws IOException;

    void setMuxBitmask(short bitmask) throws IOException;

    void setMuxBit(int bit, boolean value) throws IOException;

    int getNumberOfPins();

    int getTotalGPIOBits();
}
