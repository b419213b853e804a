package com.ralvadex.omnidriver.features.externaltemperature;

import java.io.IOException;

/**
 * A temperature probe outside the spectrometer, read through it.
 */
public interface ExternalTemperature {

    /**
     * @return the temperature of the probe in degrees Celsius
     * @exception IOException Thrown if unable to communicate with the device.
     */
    double getExternalTemperatureCelsius() throws IOException;
}
