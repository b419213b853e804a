package com.ralvadex.omnidriver.features.currentout;

import java.io.IOException;

/**
 * An analog current output driven by a DAC. getDACCounts reports only the value set through this
 * interface: null until a setter has been called.
 */
public interface CurrentOut {

    /**
     * Sets the DAC of the current output.
     * @param dacCounts DAC counts, from getDACMinimum to getDACMaximum.
     * @exception IOException Thrown if unable to communicate with the device.
     */
    void setDACCounts(int dacCounts) throws IOException;

    /**
     * @return the DAC counts last set through this library, or null
     */
    Integer getDACCounts();

    /**
     * @return the output current in milliamps for the DAC counts
     */
    double analogOutCountsToMilliamps(int counts);

    int getDACMinimum();

    int getDACMaximum();

    int getDACIncrement();
}
