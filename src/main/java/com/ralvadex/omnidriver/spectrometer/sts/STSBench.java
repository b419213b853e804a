package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.spectrometer.Bench;

/**
 * The optical bench of an STS, as stored in the device: fiber, slit, filter, grating, ID and
 * whether its shutter can be used.
 */
public class STSBench extends Bench {
}
