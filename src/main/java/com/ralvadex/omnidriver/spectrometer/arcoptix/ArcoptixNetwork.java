package com.ralvadex.omnidriver.spectrometer.arcoptix;

import com.ralvadex.omnidriver.features.gain.GainGUIProvider;
import com.ralvadex.omnidriver.features.gain.GainImpl;
import com.ralvadex.omnidriver.features.gain.GainInterface;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * This class represents a network Arcoptix device. Data is obtained
 * through requests to the Arcoptix driver via an ArcoptixTransport.
 *
 */
public class ArcoptixNetwork extends NetworkSpectrometer implements GainInterface
{

	double _saturationRatio;
	/**
	 * Shared by every instance and returned by getScoreboard.
	 */
	static Spectrometer scoreboard[] = new Spectrometer[64];

	// Features
	private GainGUIProvider gainGUIProvider;

	private NetworkSourceGUIProvider network;
	private ArcoptixTransport _transport;

	private Configuration[] configurations = null;

	/**
	 * Construct an Arcoptix network device. The transport must already be
	 * connected.
	 * @param transport Transport object that handles requests to the Arcoptix driver
	 * @param serialNumber The serial number of the target device
	 * @throws IOException if the transport is not connected or the device cannot be claimed
	 */
	public ArcoptixNetwork(ArcoptixTransport transport,
					String serialNumber					)
					throws IOException
	{
		super();
		_transport = transport;

		// The address, port and device queries below all need a live transport.
		if (!_transport.isConnected())
		{
			throw new IOException("Socket is not connected");
		}

		address = _transport.getIPAddress();
		port = _transport.getPort();

		boolean success = claimSpectrometerBySerialNumber(serialNumber);
		if (success == false)
		{
			throw new IOException("Unable to claim spectrometer");
		}

		openSpectrometer(0);
	}

	@Override
	protected Spectrometer[] getScoreboard()
	{
		return scoreboard;
	}

	/**
	 * Open a connection to the device by communicating with the Arcoptix driver to obtain
	 * device specific information that will be stored and used when multiplexing requests
	 * to the network device through the driver
	 */
	@Override
	public void openSpectrometer(int indexNotUsed) throws IOException
	{
		// These limits are only reported in metadata, because setIntegrationTime does nothing on
		// this device.
		integrationTimeMinimum = 3000;
		integrationTimeMaximum = 65535000;
		integrationTimeIncrement = 1000;
		integrationTimeBase = 1;

		numberOfCCDPixels = _transport.getTotalNumberOfPixels();
		numberOfDarkCCDPixels = 0;
		maxIntensity = _transport.getMaximumIntensity();

		// Two bytes per pixel, so 512 pixels need 1024 bytes.
		rawData = new byte[numberOfCCDPixels * 2];
		channels = new SpectrometerChannelArcoptix[1];

		// A single channel, at the inherited channelIndex.
		channels[channelIndex] =
				new SpectrometerChannelArcoptix(this, this._transport, new Coefficients(), channelIndex);

		numChannels = channels.length;

		logger.fine("Arcoptix network spectrometer has been opened at index " + indexNotUsed);
		initFeatures(usb);
		finishConstruction();
	}

	protected void initFeatures(USBInterface usb) throws IOException
	{
		network = new NetworkSourceImpl(usb, this);

		gainGUIProvider = new GainImpl(usb, this);

		reInitFeatures(usb);
	}

	protected void reInitFeatures(USBInterface usb) throws IOException
	{

	}

	@Override
	protected void finishConstruction() throws IOException
	{
		numberOfPixels = numberOfCCDPixels;
		numberOfDarkPixels = numberOfDarkCCDPixels;

		benchSlot = 15;
		spectrometerConfigSlot = 16;

		if (isConnected())
		{
			logger.finest("Serial number: " + _transport.getSerialNumberOfClaimedSpectrometer());

			// If the transport is not connected at this point, configurations stays null.
			configurations = new Configuration[channels.length];

			for (int i = 0; i < channels.length; i++)
			{
				configurations[i] = new Configuration(this);
			}

			configuration = configurations[0];
		}

		// Fit linear wavelength coefficients to the device's wavelength range for each channel:
		double[] wavelengthArray = _transport.getWavelengths();
		// Only the first and last wavelengths are used. Example: 900 to 1700 over 257 pixels gives
		// an intercept of 900 and a slope of 800 / 256 = 3.125.
		double range = wavelengthArray[wavelengthArray.length - 1] - wavelengthArray[0];

		for (int i = 0; i < channels.length; i++)
		{
			// Arcoptix always uses 'raw' coefficients
			channels[i].forceCoefficientsForArcoptix();
			Coefficients coefficients = channels[i].getCoefficients();
			coefficients.setWlIntercept(wavelengthArray[0]);
			coefficients.setWlFirst(range / (numberOfPixels - 1));
			coefficients.setWlSecond(0);
			coefficients.setWlThird(0);
		}

		spectrumBase =
				new SpectrometerInfo(getSerialNumber(), getFirmwareVersion(),
								getClass(), null, numChannels,
								getNumberOfCCDPixels(), getNumberOfDarkCCDPixels(),
								getMaxIntensity(), getIntegrationTimeMinimum(),
								getIntegrationTimeMaximum(), getIntegrationTimeIncrement(),
								getIntegrationTimeBase());

		for (int channel = 0; channel < channels.length; channel++)
		{
			channels[channel].generateMetadata(spectrumBase, channel);
		}

		// Runs after the channels have been rebuilt. connectToSource also reaches this point.
		reInitFeatures(usb);
	}

	@Override
	public String getAddress()
	{
		return _transport.getIPAddress();
	}

	@Override
	public int getPort()
	{
		return _transport.getPort();
	}

	@Override
	public boolean isConnected()
	{
		synchronized (this)
		{
			return _transport.isConnected();
		}
	}

	private boolean claimSpectrometerBySerialNumber(String serialNumber)
	{
		return _transport.claimSpectrometer(serialNumber);
	}

	private boolean claimSpectrometer(int spectrometerSelector)
	{
		int numberOfDiscoveredSpectrometers = _transport.getNumberOfDiscoveredSpectrometers();
		// Fails when the selector is at or past the discovered count. With nothing discovered,
		// selector 0 fails.
		if (spectrometerSelector >= numberOfDiscoveredSpectrometers) { return false; }

		String serialNumber = _transport.getSerialNumber(0);
		return _transport.claimSpectrometer(serialNumber);
	}

	/**
	 * Reconnect to the hub at the given address, claim the first discovered
	 * spectrometer and finish construction.
	 */
	@Override
	public void connectToSource(String ipAddress, int port)
	{
		if (_transport == null) { return; }

		_transport.reconnectToHub(ipAddress, port);

		// Any failure returns silently and leaves the object as it was.
		boolean success = claimSpectrometer(0);
		if (success == false) { return; }

		try
		{
			finishConstruction();
		}
		catch (IOException exception)
		{
			return;
		}

	}

	@Override
	public void disconnect()
	{
		_transport.disconnect();
	}

	@Override
	public GUIProvider[] getGUIFeatures()
	{
		Vector<GUIProvider> features = new Vector<GUIProvider>();
		features.add((GUIProvider) network);
		features.add((GUIProvider) gainGUIProvider);
		return features.toArray(new GUIProvider[0]);
	}

	public Socket getDataSocket()
	{
		return _transport.getSocket();
	}

	@Override
	public String getSerialNumber() throws IOException
	{
		return (_transport.getSerialNumberOfClaimedSpectrometer());
	}

	@Override
	public String getFirmwareVersion() throws IOException
	{
		return _transport.getFirmwareVersion();
	}

	@Override
	public int getGain()
	{
		return _transport.getGain();
	}

	@Override
	public void setGain(int gainValue)
	{
		_transport.setGain(gainValue);
	}

	@Override
	protected void doStabilityScan(int numScans) throws IOException
	{
		// Locks in then out, the same order as getSpectrum. Keep the two orders identical so the
		// paths cannot deadlock.
		synchronized (in)
		{
			synchronized (out)
			{
				if (_transport.isConnected())
				{
					readSpectrum();
				}
			}
		}
	}

	@Override
	public void closeSpectrometer() throws IOException
	{
		disconnect();
	}

	@Override
	protected void finalize()
	{
	}

	@Override
	public String getInfo(int slot) throws IOException
	{
		String strRet = null;
		// Every slot returns the same fixed string.
		System.out.println("reading info slot " + slot + " at " +
						System.currentTimeMillis());

		strRet = "arcoptix-getinfo";
		return strRet;
	}

	@Override
	public String getName()
	{
		return "Arcoptix-(Network)";
	}

	@Override
	public int getNumberOfChannels()
	{
		return 1;
	}

	@Override
	public int getNumberOfEnabledChannels()
	{
		return 1;
	}

	/**
	 * Copy pixel values into the given spectrum and set its saturation flag.
	 *
	 * @param data pixel values as returned by the transport
	 * @param outputSpectrum spectrum to fill
	 * @param isSaturated saturation flag to set on the spectrum
	 * @return The filled spectrum
	 * @throws IOException
	 */
	private Spectrum formatData(double[] data, Spectrum outputSpectrum, boolean isSaturated) throws IOException
	{
		int index;
		double[] internalPixelArray = outputSpectrum.getSpectrum(); // Get the underlying pixel array from the
																														// spectrum object

		logger.finest("Formatting arcoptix data");
		// The flag is set before filling, and the value comes from the caller.
		outputSpectrum.setSaturated(isSaturated);

		// Copies numberOfCCDPixels values, so data must hold at least that many.
		for (index = 0; index < numberOfCCDPixels; index++)
		{
			internalPixelArray[index] = data[index];
		}

		return outputSpectrum;
	}

	/**
	 * Extract formatted spectrum information from the byte array generated by a call
	 * to readSpectrum
	 *
	 * @param data 2 byte per data point spectrum as filled by readSpectrum
	 * @param doubleSpectrum spectrum to fill
	 * @return Double precision equivalent
	 * @throws IOException Data format does not match expectations
	 */
	@Override
	protected Spectrum formatData(byte[] data, Spectrum doubleSpectrum) throws IOException
	{
		final byte zero = 0;
		int index;
		double[] internalPixelArray = doubleSpectrum.getSpectrum(); // Get the underlying pixel array from the
																																// spectrum object

		logger.finest("Formatting data");
		// Uses the ratio stored by the last readSpectrum. A ratio of 0.9 or above counts as
		// saturated.
		boolean isSaturated = (_saturationRatio >= 0.9);
		doubleSpectrum.setSaturated(isSaturated);

		for (index = 0; index < numberOfCCDPixels; index++)
		{
			// Pixels are little-endian pairs. Example: LSB 0x34 and MSB 0x12 give 0x1234, which is
			// 4660.
			final byte LSB = data[2 * index]; // Least Significant Byte
			final byte MSB = data[2 * index + 1]; // Most Significant Byte

			final int pixel = ByteRoutines.makeDWord(zero, zero, MSB, LSB);
			internalPixelArray[index] = pixel;
		}

		return doubleSpectrum;
	}


	@Override
	public void setStrobeEnable(boolean strobe) throws IOException
	{
		// No-op for Arcoptix devices
		return;
	}

	@Override
	public void setIntegrationTime(int intTime) throws IOException
	{
		// No-op for Arcoptix devices
		return;
	}

	@Override
	public Spectrum getSpectrum(Spectrum spectrum) throws IOException
	{
		logger.finest("Getting spectrum...");
		// Cleared on every call; this method never sets it.
		timeoutOccurredFlag = false;

		if (!_transport.isConnected())
		{
			throw new IOException("Network spectrometer not connected!");
		}

		synchronized (in)
		{
			synchronized (out)
			{
				if (_transport.isConnected())
				{
					readSpectrum();
				}
			}
		}

		// Runs outside the locks, so rawData may already hold a later read.
		formatData(rawData, spectrum);
		return spectrum;
	}

	@Override
	protected void requestSpectrum() throws IOException
	{
		// No-op: readSpectrum fetches the data directly from the transport
		return;
	}

	@Override
	protected void readSpectrum() throws IOException
	{
		if (!_transport.isConnected())
		{
			throw new IOException("Cannot read spectrum when socket is closed");
		}

		synchronized (rawData)
		{
			try
			{
				double[] rawPixelArray = _transport.getSpectrum();
				_saturationRatio = _transport.getSaturationRatio();

				for (int index = 0; index < rawPixelArray.length; index++)
				{
					// Values are clamped to maxIntensity, then rounded by adding 0.5, so 1234.6
					// becomes 1235.
					if (rawPixelArray[index] > maxIntensity)
					{
						rawPixelArray[index] = maxIntensity;
					}
					short pixel = (short) (rawPixelArray[index] + 0.5);
					// The short cast keeps the low 16 bits, and those two bytes are what
					// formatData reassembles.
					rawData[index * 2] = ByteRoutines.getLowByte(pixel);
					rawData[index * 2 + 1] = ByteRoutines.getHighByte(pixel);
				}
			}
			catch (Exception e)
			{
				// Any failure triggers a reconnect and then an IOException. The original exception
				// is not kept.
				reconnect();
				throw new IOException("Failed to read from device, attempting to reconnect");
			}
		}
	}

	@Override
	public void reconnect()
	{
		network.reconnect();
	}

	public Configuration[] getChannelConfigurations()
	{
		return configurations;
	}

	@Override
	public Configuration getConfiguration(int channelIndex)
	{
		// An index past the last configuration returns null.
		if (channelIndex >= configurations.length) { return null; }
		return configurations[channelIndex];
	}
}
