package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import java.io.IOException;

/**
 * The irradiance calibration stored in a spectrometer: one factor per pixel and the collection
 * area of the light input they were measured with.
 */
public interface IrradianceCalibrationFactor {

    double[] getIrradianceCalibrationFactors() throws IOException;

    void setIrradianceCalibrationFactors(double[] factors) throws IOException;

    double getCollectionArea() throws IOException;

    boolean hasCollectionArea();

    void setCollectionArea(double area) throws IOException;
}
