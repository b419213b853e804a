package com.ralvadex.omnidriver.features.indy;

/**
 * One 4-20 mA input or output of an Indy module: its index on the module, its raw counts and
 * its value in milliamps.
 */
public class IndyCurrentSample {

    private final int index;

    private final int counts;

    private final float milliamps;

    public IndyCurrentSample(int index, int counts, float milliamps) {
        this.index = index;
        this.counts = counts;
        this.milliamps = milliamps;
    }

    public int getIndex() {
        return index;
    }

    public int getCounts() {
        return counts;
    }

    public float getMilliamps() {
        return milliamps;
    }

    public String toString() {
        return "I" + index + ": " + milliamps + " mA (" + counts + " counts)";
    }
}
