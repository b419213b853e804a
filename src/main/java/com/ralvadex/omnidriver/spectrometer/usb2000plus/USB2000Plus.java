package com.ralvadex.omnidriver.spectrometer.usb2000plus;

import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;

import java.io.IOException;

/**
 * Spectrometer implementation for the USB2000Plus.
 * It has no support for multiple channels.
 */
public class USB2000Plus extends USB2kp {
    
    /**
     * The slot 0 spectrometer points at itself.
     * Other slots point to other spectrometers.
     */
    static Spectrometer [] scoreboard = new Spectrometer[64];
    
    /**
     * If this spectrometer is the Flame-NIR128, this boolean will be true
     */
    protected boolean nirStatus = false;

     /**
     * This call will open the next available spectrometer.
     */
    public USB2000Plus() 
            throws IOException {
        // Failures from super(), setEndpoints or openNextUnclaimedUSB reach the caller as an
        // IOException.
        super();
        
        // failures while opening are passed on as an IOException
        try {
            setEndpoints(); 
            openNextUnclaimedUSB();
         } catch (Exception e) {
             throw (e instanceof IOException) ? (IOException) e : new IOException(e);
         }
    }

    /**
     * This call will open the specified spectrometer.
     */
    public USB2000Plus (int index) throws IOException {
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
        // assign the USB2000PLUS PID
        productID = 4126;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;
        initialize();

        // get acquisiton parameters from firmware

        String strFirmwareVersion = getFirmwareVersion();

        //check if the NIR is present
        String [] totalStr = strFirmwareVersion.split(" ");
        String fModel = totalStr[0];
        // The pixel count is changed before the channel, features and configuration below are
        // built. The comparison ignores case.
        if (fModel.equalsIgnoreCase("Flame-NIR128")){
            numberOfCCDPixels = 128;
            nirStatus = true;
        }

        //
        // The USB2000+ has a single channel represented by SpectrometerChannel.
        //
        channels = new SpectrometerChannel[1];
        // The array has one slot, so channelIndex must be 0 here.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);


        logger.fine("USB2000+ has been opened at index " + index);
        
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
        // This static 64-slot array is shared by all USB2000Plus instances and not by other
        // models.
        return scoreboard;
    }

    /** Creates the features of the family and the plug-in provider. */
    @Override
    protected void initFeatures(USBInterface usb) throws IOException {
        super.initFeatures(usb);
        featureMap.put(PlugInProviderImpl.class, new PlugInProviderImpl(usb, this));
    }

    // True only for the Flame-NIR128 model.
    @Override
    protected boolean getNIRFeature()
    {
        return nirStatus;
    }

     private static String __extern__ =
        "__extern__\n" +
        "<init>,()V\n" +
        "<init>,(I)V\n" +
        "openSpectrometer,(I)V\n" ;


}//end of USB2000Plus class
