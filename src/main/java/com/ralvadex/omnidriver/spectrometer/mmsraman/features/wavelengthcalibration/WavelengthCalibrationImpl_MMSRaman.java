package com.ralvadex.omnidriver.spectrometer.mmsraman.features.wavelengthcalibration;

import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanChannel;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;

import java.io.IOException;

/**
 * Wavelength calibration feature for the MMS Raman; it reads and changes only channel 0 of the
 * spectrometer.
 */
public class WavelengthCalibrationImpl_MMSRaman
  extends WavelengthCalibrationImpl
{
	private MMSRamanSpectrometer spectrometer;
	
	public WavelengthCalibrationImpl_MMSRaman(USBInterface usb, MMSRamanSpectrometer spectrometer)
	{
		super(usb, spectrometer);

		// Set up a reference to the spectrometer
		this.spectrometer = spectrometer;
		
		// Set the calibration panel
		featurePath = "wavelengthcalibration.WavelengthCalibrationPanel";
	}

	/**
	 * write to spectrometer for wavelength calibration
	 * @param coefficients Coefficients[]
	 * @throws IOException
	 */
	public void writeWavelengthCoefficientsToSpectrometer( Coefficients coefficients[] ) throws IOException
	{
		// Intentionally empty: 'setWavelengths' applies the updated values to the calibration,
		// and the values are not written to the spectrometer.
	}
	
	/*
	 * read wavelength coefficients from the spectrometer
	 */
	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
	{
		MMSRamanChannel spectrometerChannel = (MMSRamanChannel) spectrometer.getChannels()[0];

		try
		{
			spectrometerChannel.getCoefficientsFromSpectrometer();
		}
		catch (IOException ioException)
		{
			throw new RuntimeException(ioException);
		}
		
		Coefficients[] coefficients = new Coefficients[] {spectrometerChannel.getCoefficients()};
		return coefficients;
	}
	
	/*
	 * set wavelength calibration coefficients on the first channel
	 */
	public void setWavelengthCalibrationCoefficients( Coefficients[] coefficients )
	{
		MMSRamanChannel spectrometerChannel = (MMSRamanChannel) spectrometer.getChannels()[0];
		Coefficients newCoefficients = new Coefficients();
		newCoefficients = new Coefficients(coefficients[0]);
		spectrometerChannel.setCoefficients(newCoefficients);
		spectrometerChannel.setSpectrometerChannelInfoCoefficients(newCoefficients);
	}

	/*
	 * get wavelength calibration coefficients of the first channel
	 */
	public Coefficients[] getWavelengthCalibrationCoefficients()
	{
		MMSRamanChannel spectrometerChannel = (MMSRamanChannel) spectrometer.getChannels()[0];
		Coefficients[] coefficients = new Coefficients[] {spectrometerChannel.getCoefficients()};
		return coefficients;
	}

	/*
	 * get the wavelength coefficients of the first channel
	 */
	public double[] getWavelengths( int channel )
	{
		MMSRamanChannel spectrometerChannel = (MMSRamanChannel) spectrometer.getChannels()[0];
		return spectrometerChannel.getCoefficients().getWlCoefficients();
	}

	/*
	 * set the wavelength coefficients of the first channel
	 */
	public void setWavelengths( double wavelengths[], int channel )
	{
		// Set the wavelength coefficients
		MMSRamanChannel spectrometerChannel = (MMSRamanChannel) spectrometer.getChannels()[0];
		// The channel's current Coefficients are changed in place. This must happen before the
		// channel info is refreshed from them on the next step.
		spectrometerChannel.getCoefficients().setWlCoefficients(wavelengths);

		// We must update the SpectrometerChannelInfo.
		spectrometerChannel.setSpectrometerChannelInfoCoefficients(spectrometerChannel.getCoefficients());
	}

	/*
	 * class name of the feature GUI panel
	 */
	public String[] getFeatureGUIClassnames()
	{
		// With featurePath set in the constructor, this gives panelPath +
		// ".wavelengthcalibration.WavelengthCalibrationPanel".
		return new String[] { panelPath + "." + featurePath };
	}
  
  /**
   * One entry per line, as method name, comma, JVM type descriptor. Keep it in step with the
   * signatures above.
   */
  private static String __extern__ ="__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;" +
  		"Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V\n" +
  		"writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
  		"readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
  		"setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
  		"getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
  		"getWavelengths,(I)[D\n" +
  		"setWavelengths,([DI)V\n" +
  		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
