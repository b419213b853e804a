package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectra.SpectrometerExposure;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage.ExposureListener;

/**
 * A spectrometer that takes two-dimensional exposure images (the source of each
 * SpectrometerExposure): listeners hear of each new exposure, and the device may also offer a
 * one-dimensional (spectrum) mode.
 */
public interface ExposureImageable {

    void addExposureListener(ExposureListener listener);

    void removeExposureListener(ExposureListener listener);

    /** @return the exposure taken last, or null before the first */
    SpectrometerExposure getLastExposure();

    boolean has1DMode();

    void set2DMode(int index);

    void set1DMode(int index);

    boolean is2DMode();

    boolean is1DMode();

    /** @return the integration time of the two-dimensional mode */
    int get2DintegrationTime();

    void addIntegrationTimeChangeListener(IntegrationTimeChangeListener listener);

    void removeIntegrationTimeChangeListener(IntegrationTimeChangeListener listener);
}
