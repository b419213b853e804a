/*
 * Answers the firmware version by asking the spectrometer given at construction, so the text and
 * any IOException come straight from that model's own read.
 */
package com.ralvadex.omnidriver.features.version;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.IOException;

/**
 * The firmware version as the spectrometer's model reads it.
 */
public class VersionImpl implements Version {

    protected Spectrometer spectrometer;

    public VersionImpl(Spectrometer spectrometer) {
        this.spectrometer = spectrometer;
    }

    public String getFirmwareVersion() throws IOException {
        return spectrometer.getFirmwareVersion();
    }
}
