package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

/**
 * The status block of a Jaz, as JazUSB.getStatus reads it from the selected channel.
 */
public class JazStatus extends SpectrometerStatus {
}
