/*
 * Declares the LS450 operations: LED mode, info strings read and written by mode number, loading
 * and saving that info, LS450Coefficients read from EEPROM or set as a whole, and O2 probe
 * calibration coefficients.
 */
package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.plugin.LS450Coefficients;

import java.io.IOException;

public interface LS450_Functions {
    public void setLEDMode(boolean b) throws IOException;

    public LS450Coefficients getLS450Coefficients();
    
    public void setLS450Coefficients(LS450Coefficients ls450Coeff);

    public String getLS450Info(int mode) throws IOException;

    public void setLS450Info(int mode, String info) throws IOException;

    public void setAllLS450Info(LS450Coefficients ls450Coeff) throws IOException;

    public LS450Coefficients getAllLS450Info() throws IOException;

    public void loadInfo() throws IOException;

    public void saveInfo() throws IOException;

    public void loadLS450CoefficientsFromEEPROM() throws IOException;

    /**
     * These calibration accessors, like getLS450Coefficients and setLS450Coefficients, declare no
     * IOException.
     */
    public double[] getO2ProbeCalibrationCoefficients();

    public void setO2ProbeCalibrationCoefficients(double[] coeff);
}
