/*
 * Runs a manual end-to-end check of one MMS Raman device. It first turns on verbose logging for
 * the package logger, then opens the device and prints its description and calibration. It sets an
 * integration time and prepares the default laser only if that laser's safety key is on. It then
 * takes one spectrum, prints every pixel value and every channel-0 wavelength, and resets the
 * device. The finally block closes the device whenever it was assigned, and main just builds the
 * test and prints an end marker.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.test;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MMSRamanTest
{
	MMSRaman spectrometer;

    Spectrometer[] spectrometers;

    public MMSRamanTest() {

		// Set logging level so we can see what is happening.
		Logger logger = Logger.getLogger("com.ralvadex");
		// Both the logger and the handler are set to FINEST, because a new ConsoleHandler filters
		// at INFO by default and would hide FINE and finer messages.
		logger.setLevel(Level.FINEST);
	    ConsoleHandler consoleHandler = new ConsoleHandler();
	    consoleHandler.setLevel(Level.FINEST);
	    logger.addHandler(consoleHandler);

        try
        {
        	spectrometer = new MMSRaman();

        	System.out.println(spectrometer);
        	System.out.println(spectrometer.getCalibration().toString());

        	spectrometer.setIntegrationTime(1000000);

        	Laser laser = spectrometer.getLaser(spectrometer.getDefaultLaser());

        	System.out.println(laser);

        	// Without the safety key the laser is left alone, but the scan below still runs.
        	if(laser.isSafetyKeyOn())
        	{
        		laser.setRemoteEnabled(true);
        		spectrometer.setLaserInfo(laser.getLaserIndex());
        	}
        	else
        	{
        		System.out.println("A light reconstruction cannot be taken as the safety key is off.");
        	}

        	// Take a scan at the integration time set above.
        	Spectrum spectrum = spectrometer.getSpectrum(null);
        	double[] pixels = spectrum.getSpectrum();

        	System.out.println("Pixel values:");
        	for(int i=0; i<pixels.length; i++)
        	{
        		System.out.println(pixels[i]);
        	}

        	// Only channel 0's wavelengths are printed.
        	double[] wavelengths = spectrometer.getChannels()[0].getAllWavelengths();

        	System.out.println("\nWavelengths:");
        	for(int i=0; i<wavelengths.length; i++)
        		System.out.println("\t" + i + ": " + wavelengths[i]);

        	// Perform a reset to finish the test.
        	spectrometer.reset();
        }
        catch (IOException e)
        {
            // An IOException anywhere above ends the test early, but the finally block still
            // closes the device.
            e.printStackTrace();
            System.out.println("An exception occured.");
        }
        finally
        {
			try
			{
				// The constructor can throw before the field is assigned, hence the null check;
				// any error while closing is dropped.
				if (spectrometer != null)
					spectrometer.close();
			}
			catch (IOException e)
			{
			}
		}
    }



    public static void main(String args[]) throws IOException
    {
        new MMSRamanTest();
        System.out.println("\nEnd.");
    }
}
