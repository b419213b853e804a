/*
 * Checks a delay in counts against the limits, writes it to the FPGA trigger delay register
 * through the inherited setFPGA, and keeps it, because the getter returns that kept value instead
 * of reading the device. The limits and the clock rate are protected fields, and a subclass such
 * as ExternalTriggerDelayImpl_Blaze replaces them in its constructor.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

/**
 * External trigger delay kept in the FPGA's hardware trigger delay register, in counts of a
 * 48 MHz clock (48 counts per microsecond).
 */
public class ExternalTriggerDelayImpl extends FPGAImpl implements ExternalTriggerDelayGUIProvider {

    protected String featurePath = "externaltriggerdelay.ExternalTriggerDelayPanel";

    protected int delayMinimum = 0;

    /**
     * 0xFFFF is 65535 counts, about 1365 µs at 48 counts per microsecond.
     */
    protected int delayMaximum = 0xFFFF;

    protected int delayIncrement = 1;

    protected double countsPerMicrosecond = 48;

    /**
     * Stays null until a write succeeds.
     */
    protected Integer delay = null;

    public ExternalTriggerDelayImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /** Writes the delay in counts; values outside the limits are refused. */
    public void setExternalTriggerDelay(int counts) throws IOException {
        // Goes through the getters rather than the fields, so a subclass that overrides them
        // changes this check too; both limits themselves are allowed.
        if (counts < getExternalTriggerDelayMinimum() || counts > getExternalTriggerDelayMaximum()) {
            throw new IllegalArgumentException("External trigger delay " + counts + " is outside "
                    + getExternalTriggerDelayMinimum() + " - " + getExternalTriggerDelayMaximum());
        }
        setFPGA(FPGARegisters.FPGA_HARDWARE_TRIG_DELAY, counts);
        // Set only after setFPGA returns, so a write that throws leaves the previous value in
        // place.
        delay = new Integer(counts);
    }

    public Integer getExternalTriggerDelay() {
        return delay;
    }

    public int getExternalTriggerDelayMinimum() {
        return delayMinimum;
    }

    public int getExternalTriggerDelayMaximum() {
        return delayMaximum;
    }

    public int getExternalTriggerDelayIncrement() {
        return delayIncrement;
    }

    public double triggerDelayCountsToMicroseconds(int counts) {
        // Division by a double, so 100 counts gives about 2.083 µs rather than a truncated 2.
        return counts / countsPerMicrosecond;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
