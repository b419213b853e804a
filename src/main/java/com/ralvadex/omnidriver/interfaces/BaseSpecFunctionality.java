package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.File;
import java.io.IOException;

/**
 * Methods that declare IOException may fail on device communication. The integration time limits,
 * getMaxIntensity and getFirmwareVersionNumber declare none, though getFirmwareVersion, the string
 * form, does.
 */
public interface BaseSpecFunctionality {

	/**
     * @return the actual integration time.
     */
    int getActualIntegrationTime();

    /**
     * Returns an Object array of channel objects.
     *
     * @return Channel objects.
     */
    SpectrometerChannel[] getChannels();

    /**
     * Gets the class name of the spectrometer.
     *
     * @return The class name.
     */
    String getClassName();

    /**
     * Retrieves the device index.
     *
     * @return int Device number.
     */
    int getDeviceIndex();

    /**
     * Returns true if this spectrometer is one of the <code>stabilityScan</code>
     * group.
     *
     * @return <code>true</code> or <code>false</code>.
     */
    boolean isStabilityScan();

    /**
     * Retrieve the version string of the spectrometer firmware.
     *
     * @exception IOException Thrown if unable to communicate with spectrometer.
     * @return The version string.
     */
    String getFirmwareVersion() throws IOException;

    /**
     * Retrieve the integer firmware version number.
     *
     * @return The firmware version number.
     */
    int getFirmwareVersionNumber();

    /**
     * Retrieves the info field at the specified index.
     * 
     * @param index
     *            Info field index.
     * @return The contents of the info field at <code>index</code>.
     * @throws IOException
     *             If there is a communication error or the USB read is
     *             unsuccessful.
     */
    String getInfo(int index) throws IOException;

    /**
     * Gets the integration time base.
     *
     * @return Integration time base.
     */
    int getIntegrationTimeBase();

    /**
     * Gets the integration time increment.
     *
     * @return Integration time increment.
     */
    int getIntegrationTimeIncrement();

    /**
     * Gets the integration time maximum.
     *
     * @return Integration time maximum.
     */
    int getIntegrationTimeMaximum();

    /**
     * Gets the integration time minimum.
     *
     * @return Integration time minimum.
     */
    int getIntegrationTimeMinimum();

    /**
     * Returns the maximum possible intensity the spectrometer can read.
     *
     * @return Maximum intensity.
     */
    int getMaxIntensity();

    /**
     * Get the spectrometer name.
     *
     * @return The name.
     */
    String getName();

    /**
     * Retrieve the serial number of the spectrometer.
     *
     * @exception IOException Thrown if unable to communicate with spectrometer.
     * @return The serial number.
     */
    String getSerialNumber() throws IOException;
    
	/**
	 * Declares IOException, so closing may fail and callers must handle that.
	 */
	void closeSpectrometer() throws IOException;

	/**
     * Initialize the spectrometer.
     */
    void initialize() throws IOException;
	
	/**
	 * Takes no device number, unlike openSpectrometer below.
	 */
	void openNextUnclaimed() throws IOException;

	void openSpectrometer(final int deviceNumber) throws IOException;

	/**
     * Retrieve the spectrometer coefficients.
     */
    void getCoefficientsFromSpectrometer() throws IOException;
    
    /**
     * Retrieve the spectrometer configuration.
     *
     * @exception IOException Thrown if unable to communicate with spectrometer.
     */
    void getConfigurationFromSpectrometer() throws IOException;

    /**
     * Retrieves the results of the last spectrum scan.
     *
     * @param spec Result spectrum.
     * @return The spectrumData value
     */
    Spectrum getSpectrum(Spectrum spec) throws IOException;

    /**
     * Sets the <code>stabilityScan</code> value.
     *
     * @param stabilityScanValue New value.
     */
    void setStabilityScan(boolean stabilityScanValue);
    
    /**
     * Sets the desired info value.
     * 
     * @param index
     *            Info field index.
     * @param str
     *            String to set info field to.
     * @throws IOException
     *             If there is a communication error or the USB write was
     *             unsuccessful.
     */
    void setInfo(int index, String str) throws IOException;

    /**
     * Sets the desired integration time.
     *
     * @param integrationTime Desired integration time in microseconds.
     * @exception IOException Thrown if unable to communicate with spectrometer.
     */
    void setIntegrationTime(int integrationTime) throws IOException;
    
    /**
     * Set the state of the power supply to the spectrometer.
     *
     * @param powerOn State of the power supply.
     * @exception IOException Thrown if unable to communicate with spectrometer.
     */
    void setPowerState(boolean powerOn) throws IOException;

	/**
     * Set the strobe state.
     *
     * @param strobeEnable Whether the strobe is enabled.
     * @exception IOException Thrown if unable to communicate with spectrometer.
     */
    void setStrobeEnable(boolean strobeEnable) throws IOException;
    
	/**
     * Set the spectrometer coefficients.
     */
    void setCoefficients() throws IOException;

	/**
     * Writes the configuration to a file.
     *
     * @param configurationFile The file to write the configuration to.
     * @exception IOException If there is a problem reading or writing to the
     * file.
     */
    void writeConfigurationToFile(File configurationFile) throws IOException;
    
    /**
     * Set the spectrometer configuration.
     * 
     * @exception IOException
     *                Thrown if unable to communicate with spectrometer.
     */
    void setConfiguration() throws IOException;

    /**
     * Set the duration of the strobe delay.
     *
     * @param strobeDelay Desired strobe delay.
     * @exception IOException Thrown if unable to communicate with spectrometer.
     */
    void setStrobeDelay(int strobeDelay) throws IOException;
    
	/**
     * Gets whether the strobe delay has been enabled.
     *
     * @return <code>true</code> if enabled.
     */
    boolean isStrobeDelayEnabled();

    /**
     * Raw access beneath the typed methods: it returns unparsed bytes, so callers decode the
     * layout themselves.
     */
    byte[] readRawUSB(int usbCommand, int length) throws IOException;

	/**
	 * Counterpart to readRawUSB; commandBuffer is passed as a raw byte array with no typed
	 * wrapper.
	 */
	int writeRawUSB(int usbCommand, byte commandBuffer[], int index) throws IOException;

}
