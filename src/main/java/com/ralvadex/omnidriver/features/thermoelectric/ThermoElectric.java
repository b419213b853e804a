package com.ralvadex.omnidriver.features.thermoelectric;

import java.io.IOException;

/**
 * Thermo-electric cooling of the detector: the cooler and fan switches, the detector temperature
 * and its set point with the set point's limits. Temperatures are in degrees Celsius.
 */
public interface ThermoElectric {

    int getSaturationIntensity();

    boolean setSaturationIntensity(int saturationIntensity, String key);

    void setTECEnable(boolean enable) throws IOException;

    /** @return the cooler state last set, or null when it was never set */
    Boolean getTECEnable();

    void setFanEnable(boolean enable) throws IOException;

    /** @return the fan state last set, or null when it was never set */
    Boolean getFanEnable();

    /** @return the detector temperature read from the device */
    double getDetectorTemperatureCelsius() throws IOException;

    /** @return the set point read from the device */
    double getDetectorTemperatureSetPointCelsius() throws IOException;

    void setDetectorSetPointCelsius(double point) throws IOException;

    /** @return the set point last set, or null when it was never set */
    Double getDetectorSetPointCelsius();

    double getSetPointMinimumCelsius();

    double getSetPointMaximumCelsius();

    double getSetPointIncrementCelsius();

    boolean isSaveTECStateEnabled();

    void saveTECState() throws IOException;
}
