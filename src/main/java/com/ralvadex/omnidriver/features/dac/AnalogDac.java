/*
 * Declares reads and a write of the digitizer's offset DAC and reads of its reference DAC, all in
 * counts, plus two value types that report the range each DAC takes, in counts and in volts.
 * AnalogDacImpl fills both types from protocol replies.
 */
package com.ralvadex.omnidriver.features.dac;

import java.io.IOException;

/**
 * The analog front end of the detector's digitizer: the offset and reference DACs, in counts,
 * and the ranges they take in counts and in volts.
 */
public interface AnalogDac
{
    /**
     * Current offset in counts; AnalogDacImpl reads it from the first four bytes of a reply and
     * throws IOException when the reply is absent or shorter.
     */
    public int getOffsetCount() throws IOException;

    /**
     * getOffsetConstraints gives the range to keep; AnalogDacImpl sends counts without checking
     * them against it.
     */
    public void setOffsetCount(int counts) throws IOException;

    /**
     * AnalogDacImpl asks the device on every call rather than keeping an earlier answer.
     */
    public OffsetConstraints getOffsetConstraints() throws IOException;

    public int getReferenceCount() throws IOException;

    public ReferenceConstraints getReferenceConstraints() throws IOException;

    /** The range of the offset DAC. */
    public static class OffsetConstraints
    {
        /**
         * Final and set only by the constructor, so an instance never changes once built.
         */
        private final int minOffsetValueDAC;
        private final int maxOffsetValueDAC;
        private final float minOffsetValueVolts;
        private final float maxOffsetValueVolts;

        /**
         * Arguments go min counts, max counts, min volts, max volts, the same order in which
         * AnalogDacImpl reads them out of a constraint reply.
         */
        public OffsetConstraints(int minDAC, int maxDAC, float minVolts, float maxVolts)
        {
            minOffsetValueDAC = minDAC;
            maxOffsetValueDAC = maxDAC;
            minOffsetValueVolts = minVolts;
            maxOffsetValueVolts = maxVolts;
        }

        public int getMinOffsetValueDAC() { return minOffsetValueDAC; }

        public int getMaxOffsetValueDAC() { return maxOffsetValueDAC; }

        public float getMinOffsetValueVolts() { return minOffsetValueVolts; }

        public float getMaxOffsetValueVolts() { return maxOffsetValueVolts; }
    }

    /** The range of the reference DAC. */
    public static class ReferenceConstraints
    {
        /**
         * Final and set only by the constructor, like the offset fields.
         */
        private final int minReferenceValueDAC;
        private final int maxReferenceValueDAC;
        private final float minReferenceValueVolts;
        private final float maxReferenceValueVolts;

        /**
         * Same argument order as OffsetConstraints: min and max counts, then min and max volts.
         */
        public ReferenceConstraints(int minDAC, int maxDAC, float minVolts, float maxVolts)
        {
            minReferenceValueDAC = minDAC;
            maxReferenceValueDAC = maxDAC;
            minReferenceValueVolts = minVolts;
            maxReferenceValueVolts = maxVolts;
        }

        public int getMinReferenceValueDAC() { return minReferenceValueDAC; }

        public int getMaxReferenceValueDAC() { return maxReferenceValueDAC; }

        public float getMinReferenceValueVolts() { return minReferenceValueVolts; }

        public float getMaxReferenceValueVolts() { return maxReferenceValueVolts; }
    }
}
