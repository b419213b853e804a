package com.ralvadex.omnidriver.plugin;

import java.util.Arrays;

/**
 * The calibration kept in the info slots of an LS-450: the polynomial that turns the counts of
 * the temperature probe into degrees Celsius (slots 0 to 3, constant term first) and the O2 probe
 * calibration coefficients (slots 4 to 7).
 */
public class LS450Coefficients {

    public static final int NUMBER_OF_TEMPERATURE_COEFFICIENTS = 4;

    public static final int NUMBER_OF_O2_COEFFICIENTS = 4;

    /** Info slot of the first temperature coefficient. */
    public static final int TEMPERATURE_SLOT = 0;

    /** Info slot of the first O2 probe coefficient. */
    public static final int O2_SLOT = TEMPERATURE_SLOT + NUMBER_OF_TEMPERATURE_COEFFICIENTS;

    /** Number of info slots the coefficients fill. */
    public static final int NUMBER_OF_SLOTS = O2_SLOT + NUMBER_OF_O2_COEFFICIENTS;

    private double[] temperatureCoefficients = new double[NUMBER_OF_TEMPERATURE_COEFFICIENTS];

    private double[] o2ProbeCalibrationCoefficients = new double[NUMBER_OF_O2_COEFFICIENTS];

    public double[] getO2ProbeCalibrationCoefficients() {
        return o2ProbeCalibrationCoefficients;
    }

    public void setO2ProbeCalibrationCoefficients(double[] coefficients) {
        o2ProbeCalibrationCoefficients = coefficients;
    }

    /** @return the coefficient kept in the info slot */
    public double getSlot(int slot) {
        if (slot < O2_SLOT) {
            return temperatureCoefficients[slot - TEMPERATURE_SLOT];
        }
        return o2ProbeCalibrationCoefficients[slot - O2_SLOT];
    }

    /** Sets the coefficient kept in the info slot. */
    public void setSlot(int slot, double value) {
        if (slot < O2_SLOT) {
            temperatureCoefficients[slot - TEMPERATURE_SLOT] = value;
        } else {
            o2ProbeCalibrationCoefficients[slot - O2_SLOT] = value;
        }
    }

    /** @return the temperature in degrees Celsius for the counts of the temperature probe */
    public double countsToCelsius(int counts) {
        double celsius = 0;
        for (int i = temperatureCoefficients.length - 1; i >= 0; i--) {
            celsius = celsius * counts + temperatureCoefficients[i];
        }
        return celsius;
    }

    @Override
    public String toString() {
        return "temperature " + Arrays.toString(temperatureCoefficients)
                + ", O2 probe " + Arrays.toString(o2ProbeCalibrationCoefficients);
    }
}
