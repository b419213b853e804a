/*
 * Adapts an Arcoptix transport to the SpectrometerChannel contract by reading the wavelength table
 * and pixel count from the transport once, at construction. getWavelength then answers from that
 * cache without further hub traffic.
 */
package com.ralvadex.omnidriver.spectrometer.arcoptix;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class SpectrometerChannelArcoptix extends SpectrometerChannel
{
	private ArcoptixTransport _transport;
	// So we don't always have to call getTotalNumberOfPixels().
	private int _numberOfPixels;
	// For not reading it continuously from the transport.
	private double[] _wavelengthArray;

	public SpectrometerChannelArcoptix(	Spectrometer spectrometer,
											ArcoptixTransport transport, 
			                        		Coefficients coefficients, int index ) throws IOException
	{
		super( spectrometer, coefficients, index );
		// Both queries below send the transport's server-side spectrometer index, which only a
		// successful claim sets.
		_transport = transport;
		// Wavelengths and pixel count are read once from the transport.
		_wavelengthArray = _transport.getWavelengths();
		_numberOfPixels = _transport.getTotalNumberOfPixels();
	}

	@Override
	public double getWavelength( int pixelIndex )
	{
		// The transport reports -1 pixels when its descriptor cannot be read, so every index is
		// then rejected; with 512 pixels, indices 0 to 511 pass.
		if( pixelIndex < 0 || pixelIndex >= _numberOfPixels )
			throw new IllegalArgumentException( "Pixel must betwen 0 and " + (_numberOfPixels-1) + "; " +
                                                "argument was: " + pixelIndex );
		return _wavelengthArray[ pixelIndex ];
	}
	
	
	
	
	
	
	
    private static String __extern__ = """
__extern__
<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;Lcom/ralvadex/omnidriver/spectrometer/arcoptix/ArcoptixTransport;Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V
getWavelength,(I)D
""";
}
