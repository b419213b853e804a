/*
 * Reads and writes the single strobe delays as FPGA registers through the inherited setFPGA and
 * getFPGA. Reports a fixed range of 0 to 0xFFFF in steps of one count. The panel it names is found
 * under the inherited panelPath.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

/**
 * Single strobe of the FPGA devices: the high and low delays are FPGA registers, in counts of
 * one microsecond.
 */
public class SingleStrobeImpl extends FPGAImpl implements SingleStrobeGUIProvider {

    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";

    private static final int STROBE_MINIMUM = 0;
    /**
     * This is the largest value a 16-bit register holds, 65535 counts. At one count per
     * microsecond that is 65.535 ms.
     */
    private static final int STROBE_MAXIMUM = 0xFFFF;
    private static final int STROBE_INCREMENT = 1;
    private static final double COUNTS_PER_MICROSECOND = 1;

    public SingleStrobeImpl(USBInterface usbInt) {
        super(usbInt);
    }

    public void setSingleStrobeLow(int counts) throws IOException {
        // The counts are passed to the register unchanged; no range check is made here.
        setFPGA(FPGARegisters.FPGA_SINGLE_STROBE_LOW, counts);
    }

    public void setSingleStrobeHigh(int counts) throws IOException {
        setFPGA(FPGARegisters.FPGA_SINGLE_STROBE_HIGH, counts);
    }

    public int getSingleStrobeLow() throws IOException {
        return getFPGA(FPGARegisters.FPGA_SINGLE_STROBE_LOW);
    }

    public int getSingleStrobeHigh() throws IOException {
        return getFPGA(FPGARegisters.FPGA_SINGLE_STROBE_HIGH);
    }

    public double getSingleStrobeCountsToMicros(int counts) {
        // The double divisor keeps the result fractional-safe. For example, 250 counts gives 250.0
        // microseconds.
        return counts / COUNTS_PER_MICROSECOND;
    }

    public int getSingleStrobeMinimum() {
        return STROBE_MINIMUM;
    }

    public int getSingleStrobeMaximum() {
        return STROBE_MAXIMUM;
    }

    public int getSingleStrobeIncrement() {
        return STROBE_INCREMENT;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
