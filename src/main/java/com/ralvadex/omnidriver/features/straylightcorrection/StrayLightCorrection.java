package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;

/**
 * The stray light coefficient of each channel: kept in the channel's coefficients and stored in
 * the spectrometer (info slot 5).
 */
public interface StrayLightCorrection {

    void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients) throws IOException;

    Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer();

    void setStrayLightCorrectionCoefficient(Coefficients[] coefficients);

    Coefficients[] getStrayLightCorrectionCoefficient();

    double getStrayLight(int index);

    void setStrayLight(double strayLight, int index);
}
