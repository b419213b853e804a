/*
 * Gives one channel 256 pixels with no dark pixels. Its three wavelength coefficients are stored
 * as text in the spectrometer's info slots, four slots per channel. The
 * getCoefficientsFromSpectrometer method parses them into coefficients, and
 * setWavelengthCalibration writes them back.
 */
package com.ralvadex.omnidriver.spectrometer.sas;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class SASChannel extends SpectrometerChannel
{
	public SASChannel(Spectrometer spectrometer, Coefficients coefficients, int channel)
		throws IOException
	{
		super(spectrometer, coefficients, channel);
	}
	
	protected void setPixels()
	{
		numberOfPixels = 256;
		numberOfDarkPixels = 0;
	}

	public void getCoefficientsFromSpectrometer()
		throws IOException
	{
		try {
            // Channel 0 uses slots 1 to 3 and channel 1 uses slots 5 to 7, so this code never
            // reads the slot at 4 × channelIndex.
            coefficients.setWlIntercept(Double.parseDouble(
                    spectrometer.getInfo(1 + channelIndex * 4)));
            coefficients.setWlFirst(Double.parseDouble(
                    spectrometer.getInfo(2 + channelIndex * 4)));
            coefficients.setWlSecond(Double.parseDouble(
                    spectrometer.getInfo(3 + channelIndex * 4)));
		} catch (NumberFormatException nfe) {
            // fall back to pixel indices
            coefficients.setWlIntercept(0.0);
            coefficients.setWlFirst(1.0);
            coefficients.setWlSecond(0.0);
            logger.warning("ERROR: " + nfe.getMessage());
            logger.warning("ERROR: cannot read wavelength coefficients from spectrometer. Setting to pixel indices.");
            // The slots are read again here so that the raw text that failed to parse goes into
            // the log.
            logger.warning("Intercept was [" + spectrometer.getInfo(1 + channelIndex * 4) + "]");
            logger.warning("First was [" + spectrometer.getInfo(2 + channelIndex * 4) + "]");
            logger.warning("Second was [" + spectrometer.getInfo(3 + channelIndex * 4) + "]");
        }
	}
	
	public void setCoefficients()
		throws IOException
	{
		setWavelengthCalibration();
	}

	public void setWavelengthCalibration()
		throws IOException
	{
		// Double.toString gives text such as "1.0E-5" that Double.parseDouble reads back as the
		// same double.
		spectrometer.setInfo(1+channelIndex*4, Double.toString(coefficients.getWlIntercept()));
        spectrometer.setInfo(2+channelIndex*4, Double.toString(coefficients.getWlFirst()));
        spectrometer.setInfo(3+channelIndex*4, Double.toString(coefficients.getWlSecond()));
	}

	public double getEndingWavelength()
	{
		// The last pixel has index count − 1, which is 255 when setPixels has set the count to
		// 256.
		return getWavelength(getNumberOfPixels() - 1);
	}
}
