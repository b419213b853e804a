/*
 * Maps the single strobe calls onto two DPU registers through a DPURegisters object. The nested
 * subclasses choose that object: USB wraps a USBInterface, and Network wraps a socket with its
 * buffers. Every register access passes through writeRegister and readRegister, so a subclass can
 * change access in one place. The class has no feature base class, so it declares its own
 * panelPath for the GUI class name.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.DPURegisters;

import java.io.IOException;
import java.net.Socket;

/**
 * Single strobe of the Jaz: the high and low times are DPU registers 0x63 and 0x64, in counts of
 * its 12 MHz clock, reached over USB or the network.
 */
public abstract class SingleStrobeImpl_Jaz implements SingleStrobeGUIProvider {

    protected static final int REGISTER_HIGH = 0x63;
    protected static final int REGISTER_LOW = 0x64;

    /**
     * Counts are divided by this to give microseconds. For example, 600 counts / 12.0 = 50.0
     * microseconds.
     */
    private static final double COUNTS_PER_MICROSECOND = 12.0;
    private static final int STROBE_MIN = 0;
    /**
     * At 12 counts per microsecond, Integer.MAX_VALUE counts is about 178.96 seconds.
     */
    private static final int STROBE_MAX = Integer.MAX_VALUE;
    private static final int STROBE_STEP = 1;

    protected final DPURegisters registers;

    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    /**
     * The register object is fixed for the life of the feature. Only the nested subclasses
     * construct one.
     */
    protected SingleStrobeImpl_Jaz(DPURegisters registers) {
        this.registers = registers;
    }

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

    /**
     * This is the single point through which both strobe setters reach the device.
     */
    protected void writeRegister(int register, int value) throws IOException {
        registers.writeRegister(register, value);
    }

    protected int readRegister(int register) throws IOException {
        return registers.readRegister(register);
    }

    public static class USB extends SingleStrobeImpl_Jaz {

        public USB(USBInterface usbInt) {
            super(new DPURegisters.USB(usbInt));
        }
    }

    public static class Network extends SingleStrobeImpl_Jaz {

        /** The buffers must hold at least 17 bytes. */
        public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer) {
            // The socket and buffers are handed to the DPU register object unchanged.
            super(new DPURegisters.Network(sock, inputBuffer, outputBuffer));
        }
    }
}
