package com.ralvadex.omnidriver.features.indy;

/**
 * One voltage input or output of an Indy module: its index on the module, its raw counts and
 * its value in volts.
 */
public class IndyVoltageSample {

    private final int index;

    private final int counts;

    private final float volts;

    public IndyVoltageSample(int index, int counts, float volts) {
        this.index = index;
        this.counts = counts;
        this.volts = volts;
    }

    public int getIndex() {
        return index;
    }

    public int getCounts() {
        return counts;
    }

    public String toString() {
        return "V" + index + ": " + volts + " V (" + counts + " counts)";
    }
}
