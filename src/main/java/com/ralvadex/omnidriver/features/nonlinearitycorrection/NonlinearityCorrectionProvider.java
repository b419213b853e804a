package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;

/**
 * Nonlinearity correction coefficients of each channel: read from and written to the
 * spectrometer, or changed in memory only.
 */
public interface NonlinearityCorrectionProvider {

    void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException;

    Coefficients[] readNonlinearityCoefficientsFromSpectrometer();

    void setNonlinearityCoefficients(Coefficients[] coefficients);

    Coefficients[] getNonlinearityCoefficients();

    /** @return the polynomial of the channel, constant term first */
    double[] getNonlinearityCoefficientsSingleChannel(int channelIndex);

    void setNonlinearityCoefficientsSingleChannel(double[] coefficients, int channelIndex);
}
