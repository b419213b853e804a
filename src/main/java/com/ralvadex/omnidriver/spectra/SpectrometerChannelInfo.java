/*
 * Holds per-channel spectrometer settings layered on the spectrometer-wide data inherited from
 * SpectrometerInfo, which every constructor copies from a given SpectrometerInfo first. Three
 * constructors choose how the channel fields start: copied from another channel object, filled
 * with placeholder defaults, or taken from arguments. All channel fields except the two pixel
 * counts can later be changed through setters. Arrays and objects are stored by reference
 * throughout, so instances built from one another share their wavelength arrays and Coefficients.
 */
package com.ralvadex.omnidriver.spectra;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

public class SpectrometerChannelInfo extends SpectrometerInfo{
    protected double[] channelWavelengths;
    protected int channelNumber;
    protected boolean channelStabilityScanEnabled;
    protected boolean channelExternalTriggerEnabled = false;
    protected Coefficients channelCoefficients;
    protected double laserWavelength;
    protected boolean interlock;
    protected int numberOfPixels;
    protected int numberOfDarkPixels;
    
    /**
     * Copies every field, both spectrometer-wide and channel-level, from copyIn. The wavelength
     * array and the Coefficients are the same objects as in copyIn, so editing an element through
     * one instance is seen by the other. Overloads are picked by static type, so a value typed as
     * SpectrometerChannelInfo lands here rather than in the SpectrometerInfo constructor.
     */
    public SpectrometerChannelInfo(SpectrometerChannelInfo copyIn){
        super(copyIn);
        channelWavelengths = copyIn.channelWavelengths;
        channelNumber = copyIn.channelNumber;
        channelStabilityScanEnabled = copyIn.channelStabilityScanEnabled;
        channelExternalTriggerEnabled = copyIn.channelExternalTriggerEnabled;
        channelCoefficients = copyIn.channelCoefficients;
        laserWavelength = copyIn.laserWavelength;
        interlock = copyIn.interlock;
        numberOfPixels = copyIn.numberOfPixels;
        numberOfDarkPixels = copyIn.numberOfDarkPixels;
    }
    
    /**
     * Takes only the spectrometer-wide part from parentInfo. The channel number, laser wavelength
     * and both pixel counts start at -1, the wavelengths at an empty array and the coefficients at
     * a new Coefficients, while channelStabilityScanEnabled keeps the Java default of false.
     */
    public SpectrometerChannelInfo(SpectrometerInfo parentInfo){
        super(parentInfo);
        channelWavelengths = new double[0];
        channelNumber = -1;
        channelExternalTriggerEnabled = false;
        channelCoefficients = new Coefficients();
        laserWavelength = -1;
        interlock = true;
        numberOfPixels = -1;
        numberOfDarkPixels = -1;
    }
    
    /**
     * Stores each argument as given, without range or null checks; channelStabilityScanEnabled is
     * not a parameter and stays false.
     */
    public SpectrometerChannelInfo(
            SpectrometerInfo parentInfo, 
            double[] wavelengths, 
            int channelNumber,
            boolean externalTriggerEnabled,  
            Coefficients channelCoefficients,  
            double laserWavelength,
            boolean interlock,
            int numberOfPixels, 
            int numberOfDarkPixels){
        super(parentInfo);
        this.channelWavelengths = wavelengths;
        this.channelNumber = channelNumber;
        this.channelExternalTriggerEnabled = externalTriggerEnabled;
        this.channelCoefficients = channelCoefficients;
        this.laserWavelength = laserWavelength;
        this.interlock = interlock;
        this.numberOfPixels = numberOfPixels;
        this.numberOfDarkPixels = numberOfDarkPixels;
    }
    
    public double[] getChannelWavelengths() {
        return channelWavelengths;
    };
    public void setChannelWavelengths(double[] channelWavelengths) {
        this.channelWavelengths = channelWavelengths;
    };
    public int getChannelNumber() {
        return channelNumber;
    };
    
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    };
    public boolean isChannelStabilityScanEnabled() {
        return channelStabilityScanEnabled;
    };
    public void setChannelStabilityScanEnabled(boolean channelStabilityScanEnabled) {
        this.channelStabilityScanEnabled = channelStabilityScanEnabled;
    };
    public boolean isChannelExternalTriggerEnabled() {
        return channelExternalTriggerEnabled;
    };
    public void setChannelExternalTriggerEnabled(boolean channelExternalTriggerEnabled) {
        this.channelExternalTriggerEnabled = channelExternalTriggerEnabled;
    };
    public Coefficients getChannelCoefficients() {
        return channelCoefficients;
    };
    
    public void setChannelCoefficients(Coefficients channelCoefficients) {
        this.channelCoefficients = channelCoefficients;
    };
    public double getLaserWavelength() {
        return laserWavelength;
    }

    public void setLaserWavelength(double laserWavelength) {
        this.laserWavelength = laserWavelength;
    }

    public boolean isInterlock() {
        return interlock;
    }

    public void setInterlock(boolean interlock) {
        this.interlock = interlock;
    }

    /**
     * Returns the channel's own count, which is held apart from the spectrometer-wide pixel count
     * in the superclass; neither pixel count has a setter in these classes.
     */
    public int getNumberOfPixels() {
        return numberOfPixels;
    }

    public int getNumberOfDarkPixels() {
        return numberOfDarkPixels;
    }
    
}
