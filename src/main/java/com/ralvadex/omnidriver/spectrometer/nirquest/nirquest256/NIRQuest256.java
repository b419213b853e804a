package com.ralvadex.omnidriver.spectrometer.nirquest.nirquest256;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;

import java.io.IOException;

/**
 * Model class for the 256-pixel NIRQuest; all device setup happens in openSpectrometer.
 */
public class NIRQuest256 extends NIRQuest
{
	/**
	 * One static table per model class, shared by every instance of this class and returned by
	 * getScoreboard; it holds at most 64 entries.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];
	protected Spectrometer[] getScoreboard() { return scoreboard; }
	
	public NIRQuest256()
		throws IOException
	{
		try {
			setEndpoints();
			openNextUnclaimedUSB();
		} catch (Exception e) {
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		}
	}
	
	public NIRQuest256(int index)
		throws IOException
	{
		setEndpoints();
		openSpectrometer(index);
	}
	
	public void openSpectrometer(int index)
		throws IOException
	{
		integrationTimeMinimum = 1000;
		integrationTimeMaximum = 1600000000;
		integrationTimeIncrement = 1000;
		integrationTimeBase = 1000;
		
		numberOfCCDPixels = 256;
		numberOfDarkCCDPixels = 0;				// the # of "dark" pixels read off the detector at the beginning
		maxIntensity = 65535 ;		// saturate at a 16-bit pixel value

		// Two bytes per pixel plus one extra byte: 256 pixels give a 513-byte pipe and raw buffer.
		pipeSize = 2 * numberOfCCDPixels + 1;	// reset the pipe according to the number of pixels on the detectors
		rawData = new byte[pipeSize];			// make a new raw data storage buffer according to the number of pixels on the detectors

		benchSlot = 0x0F;
		spectrometerConfigSlot = 0x10;
		productID = 0x1028;	// 0x1028 = NIRQuest256

		// The device is opened before the firmware query and feature setup below, which talk to
		// it.
		usb.openDevice(vendorID, productID, index);

		deviceIndex = index;
		initialize();
		
		getFirmwareVersion();
		// a single channel
		channels = new SpectrometerChannel[1];
		// The array has a single slot, so channelIndex must be 0 here.
		channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
		logger.fine("NIRQuest-256 has been opened at index " + index);
		
		// get special features, strobe, digio, etc
		super.initFeatures(usb);
		
		// set saturation Intensity
		super.saturationIntensity = getSaturationIntensity();

		setHighGain(getHighGainDefault());
		finishConstruction();
		// Configuration is built last, once channels, features and gain are in place.
		configuration = new Configuration(this);
	}
}
