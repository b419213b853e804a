package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.DPURegisters;

import java.io.IOException;
import java.net.Socket;
import java.util.BitSet;

/**
 * The GPIO lines of the Jaz, one bit per pin in three DPU registers: 0x67 the mux (1 gives the
 * pin to its alternate function), 0x68 the direction (1 for an output) and 0x69 the values,
 * reached over USB or the network; setting one bit reads the register first.
 */
public abstract class GPIOImpl_Jaz implements GPIOGUIProvider {

    protected static final int REGISTER_MUX = 0x67;
    protected static final int REGISTER_DIRECTION = 0x68;
    protected static final int REGISTER_VALUE = 0x69;

    private static final int NUMBER_OF_PINS = 10;

    protected final DPURegisters registers;

    protected String featurePath = "gpio.GPIOPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    protected GPIOImpl_Jaz(DPURegisters registers) {
        this.registers = registers;
    }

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
        registers.writeRegister(register, value);
    }

    protected int readRegister(int register) throws IOException {
        return registers.readRegister(register);
    }

    public static class USB extends GPIOImpl_Jaz {

        public USB(USBInterface usbInt) {
            super(new DPURegisters.USB(usbInt));
        }
    }

    public static class Network extends GPIOImpl_Jaz {

        /** The buffers must hold at least 17 bytes. */
        public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer) {
            super(new DPURegisters.Network(sock, inputBuffer, outputBuffer));
        }
    }
}
