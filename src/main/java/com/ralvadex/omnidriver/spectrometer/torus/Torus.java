package com.ralvadex.omnidriver.spectrometer.torus;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;

import java.io.IOException;

/**
 * Spectrometer implementation for the Torus.
 * It has no support for multiple channels.
 */
public class Torus extends USB2kp {
    
    /**
     * The slot 0 spectrometer points at itself.
     * Other slots point to other spectrometers.
     */
    static Spectrometer [] scoreboard = new Spectrometer[64];

     /**
     * This call will open the next available spectrometer.
     */
    public Torus() 
            throws IOException {
        // Any exception from setEndpoints or openNextUnclaimedUSB reaches the caller as an
        // IOException, so no object exists without an open device.
        super();
        
        // failures while opening are passed on to the caller
        try {
            setEndpoints(); 
            openNextUnclaimedUSB();
         } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
         }
    }

    /**
     * This call will open the specified spectrometer.
     */
    public Torus (int index) throws IOException {
        super();
        setEndpoints(); 
        openSpectrometer(index);
    }

    /**
     * Opens the spectrometer at the given index
     */
    @Override
    public void openSpectrometer(int index) throws IOException {
        super.openSpectrometer ( index );
        // assign the Torus PID
        productID = 4160;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;
        initialize();

        // get acquisiton parameters from firmware
        getFirmwareVersion();

        //
        // The Torus has a single channel represented by SpectrometerChannel.
        //
        channels = new SpectrometerChannel[1];
        // The array has one slot, so channelIndex must be 0 here or this store throws
        // ArrayIndexOutOfBoundsException.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        logger.info("Torus has been opened at index " + index);
        
        initFeatures(usb); 
        finishConstruction();
        // create the configuration object
        configuration = new Configuration(this);

    } //end openSpectrometer(int)



    /**
     * @return The scoreboard that is specific to this spectrometer
     */
    @Override
    protected Spectrometer[] getScoreboard() {
        // This static 64-slot array belongs to Torus alone. All Torus instances share it, and
        // other models keep their own.
        return scoreboard;
    }

    // The Torus has no NIR feature.
    @Override
    protected boolean getNIRFeature()
    {
        return false;
    }

     /**
      * Each line is a member name and its JVM descriptor, e.g. openSpectrometer,(I)V is
      * openSpectrometer(int) returning void.
      */
     private static String __extern__ =
        "__extern__\n" +
        "<init>,()V\n" +
        "<init>,(I)V\n" +
        "openSpectrometer,(I)V\n" ;


}//end of Torus class
