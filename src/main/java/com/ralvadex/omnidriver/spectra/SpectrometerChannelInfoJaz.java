/*
 * Extends the channel settings with a serial number and passes every constructor argument except
 * that one to the matching SpectrometerChannelInfo constructor. Only the last constructor takes a
 * serial number from the caller; the other three leave it as an empty string. This includes the
 * copy constructor, whose argument is typed as the superclass, so the source's serial number is
 * not carried over even when the source is of this class.
 */
package com.ralvadex.omnidriver.spectra;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

public class SpectrometerChannelInfoJaz extends SpectrometerChannelInfo{
    private String serialNumber;
    private String configurationString1;
    
    public SpectrometerChannelInfoJaz(SpectrometerChannelInfo copyIn){
        super(copyIn);
        serialNumber = "";
    }
    
    public SpectrometerChannelInfoJaz(SpectrometerInfo parentInfo){
        super(parentInfo);
        serialNumber = "";
    }
    
    public SpectrometerChannelInfoJaz(SpectrometerInfo parentInfo, 
                                        double[] wavelengths, 
                                        int channelNumber, 
                                        boolean externalTriggerEnabled, 
                                        Coefficients channelCoefficients,
                                        double laserWavelength,
                                        boolean interlock,
                                        int numPixels,
                                        int numDarkPixels){

        super(parentInfo, wavelengths, channelNumber, externalTriggerEnabled, channelCoefficients, laserWavelength, interlock, numPixels, numDarkPixels);
        serialNumber = "";
    }
        
    /**
     * Same as the constructor above plus the serial number, which is stored exactly as passed,
     * null included.
     */
    public SpectrometerChannelInfoJaz(SpectrometerInfo parentInfo, 
                                        double[] wavelengths, 
                                        int channelNumber, 
                                        boolean externalTriggerEnabled, 
                                        Coefficients channelCoefficients,
                                        double laserWavelength,
                                        boolean interlock,
                                        int numPixels,
                                        int numDarkPixels,
                                        String serialNumber){

        super(parentInfo, wavelengths, channelNumber, externalTriggerEnabled, channelCoefficients, laserWavelength, interlock, numPixels, numDarkPixels);
        this.serialNumber = serialNumber;
    }
}
