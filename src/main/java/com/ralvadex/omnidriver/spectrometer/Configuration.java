package com.ralvadex.omnidriver.spectrometer;

import java.io.IOException;

/**
 * Bench and detector of a spectrometer. The default reads them from the info slots that the
 * spectrometer names (benchSlot, detectorSerialNumberSlot); models with another store override
 * the read and write methods.
 */
public class Configuration {

    protected Spectrometer spectrometer;

    protected Bench bench = new Bench();

    protected Detector detector = new Detector();

    public Configuration(Spectrometer spectrometer) throws IOException {
        this.spectrometer = spectrometer;
        getConfigurationFromSpectrometer();
    }

    public Spectrometer getSpectrometer() { return spectrometer; }

    public Bench getBench() { return bench; }

    public Detector getDetector() { return detector; }

    public void getConfigurationFromSpectrometer() throws IOException {
        bench.setID(spectrometer.getInfo(spectrometer.benchSlot));
        detector.setSerialNumber(spectrometer.getInfo(spectrometer.detectorSerialNumberSlot));
    }

    public void setConfigurationToSpectrometer() throws IOException {
        spectrometer.setInfo(spectrometer.benchSlot, bench.getID());
        spectrometer.setInfo(spectrometer.detectorSerialNumberSlot, detector.getSerialNumber());
    }
}
