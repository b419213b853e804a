package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.spectrometer.Bench;

/**
 * The optical bench of a QE Pro, as stored in the device: slit width, filter, grating, ID and
 * serial number.
 */
public class QEProBench extends Bench {
}
