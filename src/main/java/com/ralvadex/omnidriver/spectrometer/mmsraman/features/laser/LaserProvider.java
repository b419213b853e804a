package com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;

import java.io.IOException;

/**
 * The excitation lasers of a Raman spectrometer, indexed from 0, with their temperature and power
 * regulation limits.
 */
public interface LaserProvider {

    Laser getLaser(int laserIndex);

    Laser[] getLasers();

    void setLasers(Laser[] lasers);

    /** @return the number of lasers present (non-null) */
    int getNumberOfEnabledLasers();

    /** Sends the laser's remote enable and wavelength to the device. */
    void setLaserInfo(int laserIndex) throws IOException;

    /** Reads the laser's state from the device into its Laser. */
    void getLaserInfo(int laserIndex) throws IOException;

    int getNumberOfSupportedLasers();

    void setNumberOfSupportedLasers(int numLasers);

    void setDefaultLaser(int defaultLaser);

    int getDefaultLaser();

    boolean isLaserTemperatureRegulation();

    void setLaserTemperatureRegulation(boolean laserTemperatureRegulation);

    void getLaserTemperatureInfo();

    void setLaserTemperatureInfo();

    int getMinimumLaserSetpoint();

    void setMinimumLaserSetpoint(int minimumLaserSetpoint);

    int getMaximumLaserSetpoint();

    void setMaximumLaserSetpoint(int maximumLaserSetpoint);

    void setLaserPowerInfo(int power);

    int getLaserPowerInfo();

    boolean isLaserPowerRegulation();

    void setLaserPowerRegulation(boolean laserPowerRegulation);

    int getMinimumLaserPowerSetpoint();

    void setMinimumLaserPowerSetpoint(int minimumLaserPowerSetpoint);

    int getMaximumLaserPowerSetpoint();

    void setMaximumLaserPowerSetpoint(int maximumLaserPowerSetpoint);
}
