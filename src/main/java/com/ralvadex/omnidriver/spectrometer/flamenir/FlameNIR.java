/*
 * Drives a FlameNIR over USB, taking USB2kp as its base and adding a high-gain mode feature.
 * openSpectrometer runs the superclass setup first, then sets the pixel counts and product ID,
 * opens the device, reads the firmware version and builds one channel. It then initialises the
 * inherited features and registers the high-gain one, before finishConstruction and the
 * configuration. The four high-gain methods only delegate to that feature object.
 */
package com.ralvadex.omnidriver.spectrometer.flamenir;

import com.ralvadex.omnidriver.features.highgainmode.HighGainMode;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeGUIProvider;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl_NIRQuest;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;

import java.io.IOException;

public class FlameNIR extends USB2kp implements HighGainMode {

    public FlameNIR() throws IOException {
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        }
        catch (Exception ex) {
            // IOExceptions pass through unchanged; any other exception is wrapped, with the
            // original kept as its cause.
            if ( ex instanceof IOException ) {
                throw (IOException)ex;
            }
            throw new IOException( ex.getMessage(), ex );
        }
    }

    public FlameNIR( int deviceIndex ) throws IOException {
        setEndpoints();
        openSpectrometer( deviceIndex );
    }

    public void openSpectrometer( int deviceIndex ) throws IOException {
        super.openSpectrometer( deviceIndex );
        // These are set after the superclass call, so 128 CCD pixels and no dark pixels replace
        // any counts it assigned.
        numberOfDarkCCDPixels = 0; numberOfDarkPixels = 0; numberOfCCDPixels = 128;
        productID = 4171;
        usb.openDevice( vendorID, productID, deviceIndex );
        this.deviceIndex = deviceIndex;

        initialize();
        getFirmwareVersion();

        channels = new SpectrometerChannel[ 1 ];
        channels[ channelIndex ] = new SpectrometerChannel( this, new Coefficients(),
            channelIndex );

        logger.info( "FlameNIR has been opened at index "+deviceIndex );

        super.initFeatures( usb );
        
        // Then load features specific to FlameNIR
        highGainMode = new HighGainModeImpl_NIRQuest( usb, this );
        // Registered under the HighGainModeImpl key so that lookups by that class find the
        // NIRQuest implementation; this happens before finishConstruction.
        featureMap.put( HighGainModeImpl.class, (HighGainModeImpl)highGainMode );

        finishConstruction();

        configuration = new Configuration( this );
    }

    /**
     * This provides a way for another class to ask if there is support for the NIR Feature
     * without having to have functional control.
     */
    protected boolean getNIRFeature() {
        return true;
    }


    /**
     * @return A scoreboard that has the spectrometers of this type open with usage flags.
     */
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void setHighGain( boolean highGain ) throws IOException {
        // highGainMode is null until openSpectrometer assigns it, so these delegating calls need
        // an opened device.
        highGainMode.setHighGain( highGain );
    }

    public void setHighGainDefault( boolean highGain ) throws IOException {
        highGainMode.setHighGainDefault( highGain );
    }

    public boolean getHighGainDefault() throws IOException {
        return highGainMode.getHighGainDefault();
    }

    public boolean hasHighGainDefault() {
        return highGainMode.hasHighGainDefault();
    }

    protected HighGainModeGUIProvider highGainMode = null;
    /**
     * Each spectrometer class declares its own static scoreboard, so FlameNIR devices are tracked
     * in these 64 slots, apart from other types.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

}
