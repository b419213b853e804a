/*
 * Represents one channel of an ADC1000USB device. It turns pixel indices into wavelengths with a
 * cubic polynomial, reads and writes the four wavelength coefficients as text in the device's info
 * slots, and fetches spectra through the shared device object. The pixel count depends on three
 * modes: interpolated, rotator enabled and deep well. fixNumberOfPixels recomputes the count at
 * construction and whenever the interpolated flag changes. Channel 0 is marked as master.
 */
package com.ralvadex.omnidriver.spectrometer.adc1000usb;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class ADC1000Channel extends SpectrometerChannel
{
	/**
	 * Same object as the inherited spectrometer, cast to its concrete type. It is queried for
	 * modes, used for reads, and serves as the lock that serialises channel reads.
	 */
	ADC1000USB adc1000;

	// nonhardware parameters
	private boolean enabled = true;

	/**
	 * Defaults to false. When false and the rotator is on, the device's pixels are shared among
	 * the enabled channels, and wavelength positions are stretched to match.
	 */
	private boolean interpolated;
	private boolean master = false;

/*------------------------------------------------------------------------------
 *
 * Spectrometer level functions
 *
 *----------------------------------------------------------------------------*/
	public ADC1000Channel(Spectrometer spectrometer, Coefficients coefficients, int channelIndex)
					throws IOException
	{
		super(spectrometer, coefficients, channelIndex);
		this.channelIndex = channelIndex;
		// Throws ClassCastException unless the spectrometer really is an ADC1000USB.
		adc1000 = (ADC1000USB) spectrometer;
		setPixels();
		// Must run after adc1000 is assigned, because it queries the device's modes and pixel
		// counts.
		fixNumberOfPixels();
		if (0 == this.channelIndex)
		{
			master = true;
		}
	}

	@Override
	public void getCoefficientsFromSpectrometer() throws IOException
	{
		// fall back to pixel indices if the wavelength coefficients can't be read
		try
		{
			// Channel k uses slots 4k+2 to 4k+5 for intercept, first, second and third order, so
			// channel 1 reads slots 6 to 9.
			coefficients.setWlIntercept(Double.parseDouble(spectrometer.getInfo(1 + 1 + this.channelIndex * 4)));
			coefficients.setWlFirst(Double.parseDouble(spectrometer.getInfo(2 + 1 + this.channelIndex * 4)));
			coefficients.setWlSecond(Double.parseDouble(spectrometer.getInfo(3 + 1 + this.channelIndex * 4)));
			coefficients.setWlThird(Double.parseDouble(spectrometer.getInfo(4 + 1 + this.channelIndex * 4)));
		}
		catch (Exception e)
		{
			// If any of the four reads or parses fails, all four coefficients are reset, including
			// ones that parsed. Intercept 0 and slope 1 make the wavelength equal the scaled pixel
			// position.
			coefficients.setWlIntercept(0);
			coefficients.setWlFirst(1);
			coefficients.setWlSecond(0);
			coefficients.setWlThird(0);
			logger.warning("ERROR: " + e.getMessage());
			logger.warning("ERROR: cannot read wavelength coefficients from spectrometer. Setting to pixel indices.");
			// The slots are read again only for logging. If getInfo throws here, the IOException
			// is logged and the method continues.
			try
			{
			logger.warning("Intercept was [" +
							spectrometer.getInfo(1 + 1 + this.channelIndex * 4) + "]");
			logger.warning("First was [" +
							spectrometer.getInfo(2 + 1 + this.channelIndex * 4) + "]");
			logger.warning("Second was [" +
							spectrometer.getInfo(3 + 1 + this.channelIndex * 4) + "]");
			logger.warning("Third was [" +
							spectrometer.getInfo(4 + 1 + this.channelIndex * 4) + "]");
			}
			catch (IOException ioe)
			{
				logger.warning("ERROR: " + ioe.getMessage());
			}
		}
		// These values are set whether or not the wavelength read succeeded.
		coefficients.setStrayLight(0);
		coefficients.setNlCoef0(0);
		coefficients.setNlCoef1(0);
		coefficients.setNlCoef2(0);
		coefficients.setNlCoef3(0);
		coefficients.setNlCoef4(0);
		coefficients.setNlCoef5(0);
		coefficients.setNlCoef6(0);
		coefficients.setNlCoef7(0);
		coefficients.setNlOrder(7);
	}

	@Override
	public void setCoefficients() throws IOException
	{
		setWavelengthCalibration();
	}

	@Override
	public void setWavelengthCalibration() throws IOException
	{
		// Writes to the same slot layout that getCoefficientsFromSpectrometer reads, as the
		// decimal text of Double.toString.
		spectrometer.setInfo(1 + 1 + this.channelIndex * 4, Double.toString(coefficients.getWlIntercept()));
		spectrometer.setInfo(2 + 1 + this.channelIndex * 4, Double.toString(coefficients.getWlFirst()));
		spectrometer.setInfo(3 + 1 + this.channelIndex * 4, Double.toString(coefficients.getWlSecond()));
		spectrometer.setInfo(4 + 1 + this.channelIndex * 4, Double.toString(coefficients.getWlThird()));
	}

	@Override
	public void setNonlinearityCoefficients() throws IOException
	{
	}

/*------------------------------------------------------------------------------
 *
 * Channel level functions
 *
 *----------------------------------------------------------------------------*/
	/**
	 * Calculate the wavelengths of all pixels according to the wavelength calibration coefficients.
	 *
	 * @return The calculated center wavelengths of the pixels.
	 */
	@Override
	public double[] getAllWavelengths()
	{
		// Allocates a fresh array on each call and stores it in the inherited field.
		wavelengths = new double[numberOfPixels];
		if (!adc1000.isDeepWell())
		{
			for (int pixel = 0; pixel < numberOfPixels; pixel++)
			{
				wavelengths[pixel] = getWavelength(pixel);
			}
		}
		else
		{
			for (int pixel = 0; pixel < numberOfPixels; pixel++)
			{
				wavelengths[pixel] = getDeepWellWavelength(pixel);
			}
		}
		return wavelengths;
	}

	@Override
	public double getWavelength(int pixel)
	{
		double dp;

		if (adc1000.isDeepWell() == false)
		{
			// Only this non-deep-well path checks bounds; getDeepWellWavelength accepts any index.
			if (pixel >= 0 && pixel < numberOfPixels)
			{
				dp = pixel;

				// ADC1000 problem : return 1 out of N wavelengths in an array where N = number of enabled
				// channels
				if (interpolated == false && adc1000.isRotatorEnabled())
				{
					// With the rotator on and 3 enabled channels, pixel 10 becomes position 30.
					// This places the channel's sample at its interleaved position on the sensor.
					dp *= adc1000.getNumberOfEnabledChannels();
				}

				return coefficients.getWlIntercept() +
								dp * coefficients.getWlFirst() +
								dp * dp * coefficients.getWlSecond() +
								dp * dp * dp * coefficients.getWlThird();
			}
			else
			{
				throw new IllegalArgumentException("Pixel must betwen 0 and " + numberOfPixels);
			}
		}
		else
		{
			// Deep Well uses its own pixel mapping
			return getDeepWellWavelength(pixel);
		}
	}

	public double getDeepWellWavelength(int pixel)
	{
		double dp;
		// Deep well doubles the index before any rotator scaling. With 2 enabled channels and the
		// rotator on, pixel 5 becomes 10 and then 20.
		dp = pixel * 2;
		// ADC1000 problem : return 1 out of N wavelengths in an array where N = number of enabled
		// channels
		if (interpolated == false && adc1000.isRotatorEnabled())
		{
			dp *= adc1000.getNumberOfEnabledChannels();
		}

		return coefficients.getWlIntercept() +
						dp * coefficients.getWlFirst() +
						dp * dp * coefficients.getWlSecond() +
						dp * dp * dp * coefficients.getWlThird();
	}

	@Override
	public Spectrum getSpectrum(Spectrum spectrum) throws IOException
	{
		// Locking the shared device keeps this channel's mux selection and read together, so
		// another channel cannot switch the mux between them.
		synchronized (adc1000)
		{
			if (!adc1000.isRotatorEnabled())
			{
				// Without the rotator, only one channel is routed at a time, so the mux must
				// select this channel before reading.
				this.adc1000.setChannelMux(this.channelIndex);
			}

			return this.adc1000.getSpectrum(this.channelIndex, spectrum);
		}
	}

	@Override
	public Spectrum getSpectrum() throws IOException
	{
		synchronized (adc1000)
		{
			if (!adc1000.isRotatorEnabled())
			{
				this.adc1000.setChannelMux(this.channelIndex);
			}

			return this.adc1000.getSpectrum(this.channelIndex, getUnfilledSpectrum());
		}
	}

/*------------------------------------------------------------------------------
 *
 * Ocean Optics specific functions
 *
 *----------------------------------------------------------------------------*/
	@Override
	public void fixNumberOfPixels()
	{
		int nPixels = adc1000.getNumberOfPixels();
		int nDarkPixels = adc1000.getNumberOfDarkPixels();

		// Only four mode combinations are handled. Any other combination, such as interpolated
		// without the rotator, or the rotator with deep well, leaves the previous counts
		// unchanged. Example: 2048 pixels, rotator on and 2 enabled channels give 1024 pixels.
		if (interpolated == false && adc1000.isRotatorEnabled() == false && adc1000.isDeepWell() == false)
		{
			numberOfPixels = nPixels;
			numberOfDarkPixels = nDarkPixels;
		}
		else if (interpolated == false && adc1000.isRotatorEnabled() == false&& adc1000.isDeepWell() == true)
		{
			// Deep well without the rotator uses a fixed 1024 pixels and no dark pixels, whatever
			// the device reports.
			numberOfPixels = 1024;
			numberOfDarkPixels = 0;
		}
		else if (interpolated == false && adc1000.isRotatorEnabled() == true && adc1000.isDeepWell() == false)
		{
			nPixels /= adc1000.getNumberOfEnabledChannels();
			nDarkPixels /= adc1000.getNumberOfEnabledChannels();
			numberOfPixels = nPixels;
			numberOfDarkPixels = nDarkPixels;
		}
		else if (interpolated == true && adc1000.isRotatorEnabled() == true && adc1000.isDeepWell() == false)
		{
			// leave number of pixels
		}
	}

	public boolean isMaster()
	{
		return master;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled) throws IOException
	{
		if (enabled == this.enabled)
		{
			return;
		}
		// Only the stored flag changes; nothing here is sent to the device.
		this.enabled = enabled;
	}

	public boolean isInterpolated()
	{
		return interpolated;
	}

	public void setInterpolated(boolean interpolated)
	{
		if (interpolated == this.interpolated)
		{
			return;
		}

		this.interpolated = interpolated;
		// The pixel count depends on this flag, so it is recomputed; the early return above skips
		// this when the value is unchanged.
		fixNumberOfPixels();
	}
}
