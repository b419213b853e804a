package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.spectra.SpectrometerChannelInfo;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.spam.numericalmethods.LinearRegression;
import com.ralvadex.spam.numericalmethods.NonInvertibleMatrixException;

import java.io.IOException;

/**
 * This class stores only the information about a single spectrometer channel.
 */
public class MMSRamanChannel
  extends SpectrometerChannel
{
	protected MMSRaman spectrometer;

	/**
	 * Constructor defines all needed class members.
	 * @param spectrometer <code>Spectrometer</code> object associated with this channel.
	 * @param coefficients Coefficients storage for the wavelength values.
	 * @param channel int the channel index
	 */
	public MMSRamanChannel(MMSRaman spectrometer, Coefficients coefficients, int channel) throws IOException
	{
		// The superclass constructor runs first, so the pixel counts are set only after it
		// returns.
		super( spectrometer, coefficients, channel );
		this.spectrometer = spectrometer;

		// Initialize how many pixels are in this CCD
		numberOfPixels  = spectrometer.getNumberOfCCDPixels();
		numberOfDarkPixels = spectrometer.getNumberOfDarkCCDPixels();
	}

	/**
	 * This method generates the metadata for the spectrometer channel.
	 */
	public void generateMetadata(SpectrometerInfo si, int channel)
	{
		double wl[] = getAllWavelengths();
		spectrometerChannelInfo = new SpectrometerChannelInfo( si, wl, channel, false, // inFluoremeterMode
			getCoefficients(), getLaserWavelength(), isInterlock(), numberOfPixels, numberOfDarkPixels );
	}

	/**
	 * Compute the wavelength coefficients from the spectrometer's calibration.
	 * @throws java.io.IOException
	 */
	public void getCoefficientsFromSpectrometer() throws IOException
	{
		// Fit the wavelength coefficients to the calibration data
		Coefficients newCoefficients = null;
		try {
			newCoefficients = calculateWavelengths(spectrometer.getCalibration());
        } catch (NonInvertibleMatrixException ex) {
            ex.printStackTrace();
		}
		
		// Keep the existing coefficients if the fit failed
		if (newCoefficients != null)
		{
			coefficients.setWlCoefficients(newCoefficients.getWlCoefficients());
		}
	}
	      
    
	/**
	 * Fits a cubic, wavelength = c0 + c1*p + c2*p^2 + c3*p^3, giving intercept, first, second and
	 * third. For example, c0 = 500 and c1 = 0.1 with the others 0 maps pixel 100 to 510. Pixels
	 * and wavelengths pair by index. A cubic needs at least four distinct pixels.
	 */
	protected Coefficients calculateWavelengths(MMSRamanCalibration calibration) throws NonInvertibleMatrixException
	{		
		float[] fPixels = calibration.getObservedPixels();
		float[] fWavelengths = calibration.getActualWavelengths();
		
		//Convert the floats into doubles for the linear regression software
		double[] dPixels = new double[fPixels.length];
		double[] dWavelengths = new double[fWavelengths.length];
	
		for(int i = 0; i < fPixels.length; i++){
			dPixels[i] = fPixels[i];
		}
		for(int i = 0; i < fWavelengths.length; i++){
			dWavelengths[i] = fWavelengths[i];
		}
		
	    double [] coefficientArray = LinearRegression.computeLinearRegression(dPixels, dWavelengths, 3);
	    Coefficients coefficients = new Coefficients();
	    coefficients.setWlIntercept(coefficientArray[0]);
	    coefficients.setWlFirst(coefficientArray[1]);
	    coefficients.setWlSecond(coefficientArray[2]);
	    coefficients.setWlThird(coefficientArray[3]);
	    
	    return coefficients;
	}	  
  
  private static String __extern__ ="__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V\n"+
  	"generateMetadata,(Lcom/ralvadex/omnidriver/spectra/SpectrometerInfo;I)V\n"+
  	"getCoefficientsFromSpectrometer,()V\n";
}
