/*
 * Drives a 32-bit continuous strobe counter on FPGA-based devices. A delay in microseconds is
 * clamped to 1..178000000, converted at 48 counts per µs, and written as two 16-bit register
 * halves. Construction immediately programs the minimum delay through init, so the cached delay
 * and the hardware start out matching. Mode type and delay after integration go straight to their
 * own registers and are cached for the getters, while enable is ignored. The step is fixed at 1
 * whatever the magnitude.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

public class ContinuousStrobeImpl_FPGA_32bit extends ContinuousStrobeImpl
        implements ContinuousStrobeGUIProvider, MasterClockDivisorListener {

    /**
     * The max value that can be entered as range for a continuous strobe delay
     */
    private final int MAX_DELAY = 178000000;

    /**
     * The minimum value that can be entered as range for a continuous strobe delay
     */
    private final int MIN_DELAY = 1;

    /**
     * The number by which the delay will be incremented by
     */
    private int delayIncrement;
    /**
     * The number of counts per microsecond
     *
     */
    private double countsPerMicros;
    /**
     * The current delay
     */
    private int delay;
    /**
     * Cache the values last written by setDelayAfterIntegration and setContinuousModeType; nothing
     * reads them back from the device.
     */
    private int afterDelay;
    private boolean mode;
    protected String featurePath;

    public ContinuousStrobeImpl_FPGA_32bit(USBInterface usbInt) throws IOException {
        super(usbInt);
        delayIncrement = 1;
        countsPerMicros = 48;
        featurePath = "continuousstrobe.ContinuousStrobePanel";
        // Writes registers during construction, so creating the object needs a working device and
        // may throw IOException.
        init();
    }

    /**
     * The initialization method for the ContinuousStrobeImpl_FPGA_32bit
     */
    private void init() throws IOException {
        setContinuousStrobeDelay(getContinuousStrobeDelayMinimum());
    }

    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return this.delayIncrement;
    }

    public int getContinuousStrobeDelayMaximum() {
        return MAX_DELAY;
    }

    public int getContinuousStrobeDelayMinimum() {
        return MIN_DELAY;
    }

    public Integer getContinuousStrobeDelay() {
        // Returns the clamped microsecond value last requested, never null, even if the register
        // writes for it failed.
        return new Integer(this.delay);
    }

    public void setContinuousStrobeDelay(int delayMicros) throws IOException {
        // Out-of-range requests are clamped, not rejected: 0 becomes 1 and 200000000 becomes
        // 178000000.
        if (delayMicros < getContinuousStrobeDelayMinimum()) {
            delayMicros = getContinuousStrobeDelayMinimum();
        }
        if (delayMicros > getContinuousStrobeDelayMaximum()) {
            delayMicros = getContinuousStrobeDelayMaximum();
        }

        // Stored before the register writes, so it reflects the request even if a write throws.
        this.delay = delayMicros;

        // The product is computed in double, so it cannot overflow int. It is then capped at
        // 0xFFFFFFFF, which is reached from 89478486 µs upward (89478486 * 48 = 4294967328), so
        // all larger requests write the same counts.
        long counts = Math.min((long) (delayMicros * countsPerMicros), 0xFFFFFFFFL);
        // Splits the counts into 16-bit halves; e.g. 1000 µs is 48000 counts = 0xBB80, giving lsw
        // 0xBB80 and msw 0.
        int lsw = (int) (counts & 0x0000FFFFL);
        int msw = (int) ((counts & 0xFFFF0000L) >> 16);

        // The low half is written before the high half; if the second write fails the hardware
        // holds a mix of new and old halves.
        setFPGA(FPGARegisters.FPGA_CSTROBE_LSW, lsw);
        setFPGA(FPGARegisters.FPGA_CSTROBE_MSW, msw);
    }

    public double continuousStrobeCountsToMicros(int counts) {
        return counts / countsPerMicros;
    }

    public void masterClockChanged(long newValue) {
        return;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[]
                {
                    panelPath + "." + featurePath
                };
    }

    @Override
    public void setContinuousModeType(boolean mode) throws IOException {

        this.mode = mode;
        // The register takes 1 for true and 0 for false. The field is updated before the write, so
        // it changes even if the write throws.
        int cm = mode ? 1 : 0;
        setFPGA(FPGARegisters.FPGA_CSTROBE_MODE, cm);
    }

    @Override
    public void setDelayAfterIntegration(int delay) throws IOException {

        this.afterDelay = delay;
        // The raw value goes to the register with no range check or unit conversion.
        setFPGA(FPGARegisters.FPGA_DELAY_INTEGRATION, delay);
    }

    @Override
    public boolean getContinuousModeType() {
        return mode;
    }

    @Override
    public int getDelayAfterIntegration() {
        return afterDelay;
    }

    /**
     * Enable is accepted and ignored; getContinuousEnable returns false.
     */
    @Override
    public void setContinuousEnable(boolean value) {
    }

    @Override
    public boolean getContinuousEnable() {
        return false;
    }

    /**
     * references out of the basic types used by this class.
     */
    private static String __extern__ =
            "__extern__\n"
            + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
            + "getContinuousStrobeDelayIncrement,(I)I\n"
            + "getContinuousStrobeDelayMaximum,()I\n"
            + "getContinuousStrobeDelayMinimum,()I\n"
            + "getContinuousStrobeDelay,()Ljava/lang/Integer;\n"
            + "setContinuousStrobeDelay,(I)V\n"
            + "continuousStrobeCountsToMicros,(I)D\n"
            + "masterClockChanged,(J)V\n"
            + "getFeatureGUIClassnames,()[Ljava/lang/String;\n"
            + "setContinuousModeType,(Z)V\n"
            + "setDelayAfterIntegration,(I)V\n" +
            "getContinuousModeType,()Z\n" +
            "getDelayAfterIntegration,()I\n" +
            "setContinuousEnable,(Z)V\n" +
            "getContinuousEnable,()Z\n";
}
