package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature;

import java.io.IOException;

/**
 * Temperature regulation of the CCD: its setpoint and limits, and the thermistor reading.
 */
public interface CCDTemperature {

    /** Reads the regulation state, setpoint, thermistor, fault and lock from the device. */
    void getCCDTemperatureInfo() throws IOException;

    /** Sends the regulation state and setpoint to the device. */
    void setCCDTemperatureInfo(boolean regulation, float setpoint) throws IOException;

    boolean isTemperatureRegulation();

    void setTemperatureRegulation(boolean regulation);

    float getCCDSetpoint();

    void setCCDSetpoint(float setpoint);

    int getMinimumCCDSetpoint();

    void setMinimumCCDSetpoint(int min);

    int getMaximumCCDSetpoint();

    void setMaximumCCDSetpoint(int max);

    float getThermistor();

    boolean isThermFault();

    boolean isTempLock();
}
