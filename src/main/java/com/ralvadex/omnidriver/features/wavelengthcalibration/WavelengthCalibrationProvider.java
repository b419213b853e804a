package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;

/**
 * Only writeWavelengthCoefficientsToSpectrometer declares IOException; the set, get and read
 * methods here declare no checked exception. getWavelengths and setWavelengths take an index that
 * chooses which wavelength array is meant.
 */
public interface WavelengthCalibrationProvider {

	/**
	 * Sets the wavelength calibration coefficients of the spectrometer.
	 *
	 * @param coeffs The wavelength calibration coefficients.
	 */
	void setWavelengthCalibrationCoefficients (Coefficients[] coeffs);
	
	/**
	 * Gets the wavelength calibration coefficients of the spectrometer.
	 *
	 * @return The wavelength calibration coefficients.
	 */
	Coefficients[] getWavelengthCalibrationCoefficients ();
    
	/**
	 * Writes the wavelength calibration coefficients to a spectrometer.
	 *
	 * @param coeffs The wavelength calibration coefficients to be stored.
     * @exception IOException.
	 */
	void writeWavelengthCoefficientsToSpectrometer (Coefficients[] coeffs) throws IOException;
	
    /**
     * Gets the wavelengths for a spectrometer.
     *
     * @param index The index of the wavelengths to return.
     * @return The wavelengths.
     */
    double[] getWavelengths(int index);

    /**
     * Sets the wavelengths for a spectrometer.
     *
     * @param wavelengths The wavelengths to set.
     * @param index The index of the wavelengths to modify.
     */
    void setWavelengths(double[] wavelengths, int index);

    /**
     * Reads Wavelength Calibration coefficients from a spectrometer.
     *
     * @return Wavelength Calibration coefficients.
     */
    Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer();
}
