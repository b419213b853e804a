/*
 * Declares the operations on the Indy modules: channel counts for each kind of I/O, reads of input
 * samples and of current output settings, and setters that take either physical units or raw
 * counts. Every call names a module index, and each per-channel call also names a channel.
 */
package com.ralvadex.omnidriver.features.indy;

import java.io.IOException;

/**
 * The Indy analog and digital I/O modules of a Jaz stack: voltage inputs and outputs, 4-20 mA
 * inputs and outputs with their calibration, sensor excitation and GPIO. Modules are numbered
 * from 0 in the order the stack lists them; channels from 0 within a module.
 */
public interface Indy {

    /**
     * Valid moduleIndex values run from 0 to one less than this count; the per-kind counts below
     * bound the channel numbers in the same way.
     */
    public int getNumberOfIndyModules() throws IOException;

    public int getNumberOfVoltageOutputs(int moduleIndex) throws IOException;

    public int getNumberOfVoltageInputs(int moduleIndex) throws IOException;

    public int getNumberOfCurrentOutputs(int moduleIndex) throws IOException;

    public int getNumberOfCurrentInputs(int moduleIndex) throws IOException;

    public int getNumberOfIndyGPIO(int moduleIndex) throws IOException;

    /**
     * This method, getCurrentOutputMaximumCounts and getExcitationVoltageOptions declare no
     * IOException, so callers can use them without handling an I/O failure.
     */
    public int getVoltageOutputMaximumCounts(int moduleIndex, int channel);

    public int getCurrentOutputMaximumCounts(int moduleIndex, int channel);

    /**
     * Inputs are read as arrays of sample objects, one set per call for the whole module.
     */
    public IndyVoltageSample[] sampleVoltageInputs(int moduleIndex) throws IOException;

    public IndyVoltageSample[] getVoltageOutputs(int moduleIndex) throws IOException;

    public IndyCurrentSample[] sampleCurrentInputs(int moduleIndex) throws IOException;

    public IndyCurrentSample[] getCurrentOutputs(int moduleIndex) throws IOException;

    public boolean[] getCurrentOutputEnables(int moduleIndex) throws IOException;

    public boolean[] getCurrentOutputEnergized(int moduleIndex) throws IOException;

    /**
     * The GPIO state of a module comes back as a single int vector rather than as a per-channel
     * array.
     */
    public int getIndyGPIOInputValues(int moduleIndex) throws IOException;

    public int getIndyGPIOOutputValues(int moduleIndex) throws IOException;

    public int getIndyGPIOOutputEnables(int moduleIndex) throws IOException;

    public boolean getExcitationEnable(int moduleIndex, int channel) throws IOException;

    public float getExcitationVoltage(int moduleIndex, int channel) throws IOException;

    public float[] getExcitationVoltageOptions(int moduleIndex, int channel);

    public int getCurrentOutputCalibration4mA(int moduleIndex, int channel) throws IOException;

    public int getCurrentOutputCalibration20mA(int moduleIndex, int channel) throws IOException;

    /**
     * A voltage output can be set in volts or directly in counts; getVoltageOutputMaximumCounts
     * gives the upper end of the count range.
     */
    public void setVoltageOutputVolts(int moduleIndex, int channel, float volts) throws IOException;

    public void setVoltageOutputCounts(int moduleIndex, int channel, int counts) throws IOException;

    public void setCurrentOutputMilliamps(int moduleIndex, int channel, float milliamps) throws IOException;

    public void setCurrentOutputCounts(int moduleIndex, int channel, int counts) throws IOException;

    /**
     * This call sets output values and enables together under one mask, while
     * setIndyGPIOOutputValues changes only the values.
     */
    public void setIndyGPIOConfiguration(int moduleIndex, int outputValueVector, int enableVector, int mask)
            throws IOException;

    public void setIndyGPIOOutputValues(int moduleIndex, int valueVector, int mask) throws IOException;

    public void setCurrentOutputEnable(int moduleIndex, int channel, boolean enabled) throws IOException;

    public void setExcitationVoltage(int moduleIndex, int channel, float volts) throws IOException;

    public void setExcitationEnable(int moduleIndex, int channel, boolean enabled) throws IOException;

    /**
     * The 4 mA and 20 mA calibration points are set one at a time in counts, while
     * Indy420TxCalResponse carries both of them in one reply.
     */
    public void setCurrentOutputCalibration4mA(int moduleIndex, int channel, int counts) throws IOException;

    public void setCurrentOutputCalibration20mA(int moduleIndex, int channel, int counts) throws IOException;
}
