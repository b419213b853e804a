package com.ralvadex.omnidriver.features.singlestrobe;

import java.io.IOException;

/**
 * Single strobe pulse: the counts after the start of an acquisition at which the lamp output
 * goes high and then low.
 */
public interface SingleStrobe {

    void setSingleStrobeLow(int counts) throws IOException;

    void setSingleStrobeHigh(int counts) throws IOException;

    int getSingleStrobeLow() throws IOException;

    int getSingleStrobeHigh() throws IOException;

    double getSingleStrobeCountsToMicros(int counts);

    int getSingleStrobeMinimum();

    int getSingleStrobeMaximum();

    int getSingleStrobeIncrement();
}
