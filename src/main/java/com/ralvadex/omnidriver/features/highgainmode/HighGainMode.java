package com.ralvadex.omnidriver.features.highgainmode;

import java.io.IOException;

/**
 * High gain mode of detectors that have one (InGaAs detectors), and its power-on default.
 */
public interface HighGainMode {

    void setHighGain(boolean highGain) throws IOException;

    void setHighGainDefault(boolean highGain) throws IOException;

    boolean getHighGainDefault() throws IOException;

    /** @return true when the device keeps a power-on default */
    boolean hasHighGainDefault();
}
