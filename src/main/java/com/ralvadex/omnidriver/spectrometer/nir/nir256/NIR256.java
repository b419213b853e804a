/*
 * Opens the 256-pixel NIR model over USB, either the next unclaimed device or the one at a given
 * index. The static scoreboard is shared by all NIR256 instances and kept apart from other
 * models'. openSpectrometer first fixes the detector size, timing limits and USB product ID. It
 * then opens the device, initializes it, reads firmware, builds one channel with fresh
 * coefficients, sets up features and the default high gain, and finally loads any saved
 * configuration.
 */
package com.ralvadex.omnidriver.spectrometer.nir.nir256;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nir.NIR;

import java.io.IOException;

public class NIR256 extends NIR
{
    /**
     * The table has 64 slots.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
   	
   	/**
   	 * Any failure while opening reaches the caller as an IOException.
   	 */
   	public NIR256() throws IOException
   	{
   		try
   		{
   			// Endpoints are set before any open attempt, in both constructors.
   			setEndpoints();
			openNextUnclaimedUSB();
   		}
   		catch(Exception e)
   		{
   			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
   		}
   		
   	}
   	
   	public NIR256(int index) throws IOException
   	{
   		setEndpoints();
		openSpectrometer(index);
   	}

   	protected Spectrometer[] getScoreboard() { return scoreboard; }
   
    public void openSpectrometer(int index) throws IOException
    {   
        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000;
        numberOfCCDPixels = 256;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        
        // Calculate pipe size.
        pipeSize = (numberOfCCDPixels * 2) + 1;
        rawData = new byte[pipeSize];

        // Where in the serial number buffer to read the bench and detector
        // serial number.
        benchSlot = 15;
        detectorSerialNumberSlot = 16;

        // This must be set before openDevice, which matches on vendorID, productID and index.
        productID = 0x1010;
        
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;
        initialize();
        getFirmwareVersion();
        channels = new SpectrometerChannel[1];
        // The array has one slot, so this only works when channelIndex is 0.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("NIR256 has been opened at index " + index);
        initFeatures(usb);
        
		// The default gain is applied after initFeatures and before finishConstruction.
		setHighGain(getHighGainDefault());
        finishConstruction();

		// Read any saved configuration.
		configuration = new Configuration(this);
	}
}
