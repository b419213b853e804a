/*
 * Drives one USB spectrometer model. Opening it fixes the detector geometry and integration
 * limits, opens the USB device, and builds wavelength, nonlinearity and stray-light feature
 * objects, plus a thermoelectric one when a probe read succeeds; the interface methods delegate to
 * these objects. Commands and queries are OceanBinaryProtocolMessage requests written to the
 * bulk-out endpoint, and the reply header arrives in one 64-byte packet from the in endpoint.
 * getInfoBytes and setInfoBytes map numbered slots onto the serial number and single coefficients,
 * which travel as ASCII float text on the caller side and as four float-bit bytes on the wire.
 * Each transfer in this class holds the in monitor and then the out monitor.
 */
package com.ralvadex.omnidriver.spectrometer.w1064m;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_W1064m;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Vector;

/**
 * The W1064m spectrometer.
 */
public class W1064m extends USBSpectrometer
	implements WavelengthCalibrationProvider, NonlinearityCorrectionProvider,
		StrayLightCorrection, ThermoElectric, OceanBinaryProtocolProvider {

	/** Names and descriptors of the externally visible members. */
	private static String __extern__ =
	"__extern__\n" +
	"<init>,()V\n" +
	"<init>,(I)V\n" +
	"setEndpoints,()V\n" +
	"openSpectrometer,(I)V\n" +
	"getFirmwareVersion,()Ljava/lang/String;\n" +
	"getInfo,(I)Ljava/lang/String;\n" +
	"getInfoBytes,(I)[B\n" +
	"getStatusArray,()[B\n" +
	"initialize,()V\n" +
	"setInfo,(ILjava/lang/String;)V\n" +
	"setInfoBytes,(I[B)V\n" +
	"setIntegrationTime,(I)V\n" +
	"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
	"setStrobeEnable,(Z)V\n" +
	"queryDevice,(I[B)[B\n" +
	"sendCommandToDevice,(I[BI)Z\n" +
	"sendCommandToDevice,(I[B)Z\n" +
	"readSpectrum,()V\n" +
	"getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"getWavelengths,(I)[D\n" +
	"readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"setWavelengths,([DI)V\n" +
	"writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"getNonlinearityCoefficientsSingleChannel,(I)[D\n" +
	"setNonlinearityCoefficientsSingleChannel,([DI)V\n" +
	"writeStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"readStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"setStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"getStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"getStrayLight,(I)D\n" +
	"setStrayLight,(DI)V\n" +
	"getSaturationIntensity,()I\n" +
	"setSaturationIntensity,(ILjava/lang/String;)Z\n" +
	"setTECEnable,(Z)V\n" +
	"getTECEnable,()Ljava/lang/Boolean;\n" +
	"setFanEnable,(Z)V\n" +
	"getFanEnable,()Ljava/lang/Boolean;\n" +
	"getDetectorTemperatureCelsius,()D\n" +
	"getDetectorTemperatureSetPointCelsius,()D\n" +
	"setDetectorSetPointCelsius,(D)V\n" +
	"getDetectorSetPointCelsius,()Ljava/lang/Double;\n" +
	"getSetPointMinimumCelsius,()D\n" +
	"getSetPointMaximumCelsius,()D\n" +
	"getSetPointIncrementCelsius,()D\n" +
	"isSaveTECStateEnabled,()Z\n" +
	"saveTECState,()V\n";

	/** Scoreboard of plugged in devices. */
	static Spectrometer[] scoreboard = new Spectrometer[64];

	/** WavelengthCalibrationFeature. */
	private WavelengthCalibrationGUIProvider wavelength;

	/** NonlinearityCorrectionFeature. */
	private NonlinearityCorrectionGUIProvider nonlinearity;

	/** StrayLightCorrectionFeature. */
	private StrayLightCorrectionGUIProvider strayLight;

	/** TECFeature. */
	private ThermoElectricGUIProvider tec;

	/** Fixed constructor parameter in host-to-spectrometer enpoint. */
	private static final short DATA_OUT = 0x01;
	/** Fixed constructor parameter out spectrometer-to-host enpoint. */
	private static final short DATA_IN = (short) 0x82;

	/** Maximum packet size of USB 2.0 full-speed. */
	private static final short MAX_PACKET_SIZE = 64;

	/**
	 * Constructor for the W1064m spectrometer.
	 */
	public W1064m() throws IOException {
		super(false);
		try {
			// The endpoint descriptors are set before any device is opened because every transfer
			// method reads these fields.
			setEndpoints();
			openNextUnclaimedUSB();
		} catch (Exception e) {
			// An IOException is rethrown unchanged and any other exception is wrapped, so callers
			// only have to handle IOException.
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		}
	}

	/**
	 * Constructor which opens the specified spectrometer.
	 *
	 * @param deviceIndex the specified spectrometer.
	 */
	public W1064m( int deviceIndex ) throws IOException {
		super(false);
		// Same order as the no-argument constructor: descriptors first, then the device.
		setEndpoints();
		openSpectrometer(deviceIndex);
	}

	/**
	 * Set USB enpoints.
	 */
	public void setEndpoints() {
		// Both inbound descriptors name the same address DATA_IN, so reads through either one use
		// one pipe; all three use the 64-byte MAX_PACKET_SIZE that queryDevice and
		// sendCommandToDevice also use for their reply buffers.
		dataOutEndPoint = new USBEndpointDescriptor(
			(byte) 0x07, (byte) 0x05, DATA_OUT, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
		highSpeedInEndPoint1 = new USBEndpointDescriptor(
			(byte) 0x07, (byte) 0x05, DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
		lowSpeedInEndPoint = new USBEndpointDescriptor(
			(byte) 0x07, (byte) 0x05, DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
	}

	/** {@inheritDoc} */
	@Override
	protected Spectrometer[] getScoreboard() {
		// The table is static, so every instance of this class shares the same 64 slots.
		return scoreboard;
	}

	/** {@inheritDoc} */
	@Override
	public void openSpectrometer(int deviceIndex) throws IOException {
		// assign defaults
		integrationTimeMinimum = 1;
		integrationTimeMaximum = 16777215;
		// setIntegrationTime rounds down to multiples of this value, so a request of 1 µs is sent
		// as 1000: 1 minus 1 % 1000 gives 0, which is below the minimum and is raised by one
		// increment.
		integrationTimeIncrement = 1000;
		// A base of 1 means setIntegrationTime sends the microsecond value unchanged.
		integrationTimeBase = 1;
		numberOfCCDPixels = 640;
		numberOfDarkCCDPixels = 0;
		// formatData flags a spectrum as saturated when a 16-bit pixel reaches this value, so only
		// a full-scale reading of 65535 counts.
		maxIntensity = 65535;

		// 640 pixels at two bytes each plus 64 gives 1344 bytes, which leaves room for the
		// two-bytes-per-pixel data that formatData unpacks and for 64 more bytes.
		pipeSize = numberOfCCDPixels * 2 + 64;

		rawData = new byte[pipeSize];

		// One channel only, at index 0, so channelIndex and numChannels stay consistent with this
		// array.
		channels = new SpectrometerChannel[1];

		channelIndex = 0;

		channels[channelIndex] = new SpectrometerChannel(
				this, new Coefficients(), channelIndex);

		numChannels = 1;

		// The product ID has to be set before openDevice, which selects the device by vendorID,
		// productID and index.
		productID = 0x5001;

		stabilityScan = true;
		usb.openDevice(vendorID, productID, deviceIndex);

		this.deviceIndex = deviceIndex;
		// Features are built only after the device is open because the thermoelectric probe in
		// initFeatures talks to the device at once.
		initFeatures(usb);

		finishConstruction();
	}

	/**
	 * initFeatures
	 * @param usb
	 * @throws IOException
	 */
	private void initFeatures(USBInterface usb) throws IOException {
		// Each feature is kept in a field that the delegating methods below call, and it is also
		// registered in featureMap under its implementation class.
		wavelength = new WavelengthCalibrationImpl(usb, this);
		featureMap.put(WavelengthCalibrationImpl.class,
				(WavelengthCalibrationImpl) wavelength);

		nonlinearity = new NonlinearityCorrectionImpl(usb, this);
		featureMap.put(NonlinearityCorrectionImpl.class,
				(NonlinearityCorrectionImpl) nonlinearity);

		strayLight = new StrayLightCorrectionImpl(usb, this);
		featureMap.put(StrayLightCorrectionImpl.class,
				(StrayLightCorrectionImpl) strayLight);

		// An IOException from constructing the thermoelectric object or from the probe read is
		// caught, which leaves tec null.
		try { // throws exception if TEC not supported -> can ignore this
			ThermoElectricGUIProvider tempTEC =
					new ThermoElectricImpl_W1064m( this, usb, 0.0, 6.0, 1.0);
			// This temperature read is the probe: it is what decides whether the thermoelectric
			// feature is kept.
			tempTEC.getDetectorTemperatureCelsius();
			// tec is assigned only after the probe read returns, so getGUIFeatures and the TEC
			// methods see it only on a working device.
			tec = tempTEC;
			featureMap.put(ThermoElectricImpl.class, (ThermoElectricImpl) tec);
			// An IOException from writing this 1.0 °C set point also falls into the catch below
			// and clears tec.
			tec.setDetectorSetPointCelsius(1.0);
		} catch (IOException ioe) {
			tec = null;
		}
	}

	/**
	 * Read the serial number from the spectrometer.
	 *
	 * @return the serial number bytes, or null if NAK'ed.
	 */
	protected byte[] readSerialNumber() throws IOException {
		// A NAK or a reply of another type comes back from queryDevice as null and is passed
		// through unchanged; getInfo turns null into an empty string.
		byte[] data = queryDevice(0x0100, null);

		return data;
	}

	/**
	 * Write the serial number, up to the first zero byte, to the spectrometer.
	 *
	 * @param info the serial number bytes.
	 */
	protected void writeSerialNumber( byte[] info ) throws IOException {
		int len;
		// Finds the length up to the first zero byte or the end of the array: {'A','B',0,'C'}
		// gives len 2, and an array with no zero keeps its full length.
		for (len = 0; len < info.length && 0 != info[len]; ++len) {
		}

		// Only those len bytes are copied, so nothing from the first zero byte onward is sent.
		byte[] buf = new byte[len];
		for (int i = 0; i < len; ++i) {
			buf[i] = info[i];
		}

		// sendCommandToDevice sends up to 16 bytes as immediate data and longer serials as a
		// payload, and a leading zero byte sends an empty array.
		boolean success = sendCommandToDevice(0x0110, buf);
		if (false == success) {
			throw new IOException("Failed to set serial number.");
		}
	}

	/**
	 * Read a wavelength coefficient.
	 *
	 * @param offset the desired coefficient index.
	 * @return the desired coefficient's value.
	 */
	protected float readWavelengthCoeff( int offset ) throws IOException {
		// The coefficient index travels as one byte of immediate data, so only its low eight bits
		// reach the device.
		byte[] data = queryDevice(0x180101, new byte[]{(byte) offset});
		if (null != data && data.length >= 4) {
			// The four reply bytes are passed to makeDWord in reverse order, the way formatData
			// passes MSB before LSB, and the int is then reinterpreted as IEEE float bits.
			int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);

			return retval;
		} else {
			// A NAK or a reply shorter than four bytes yields defaults instead of an exception:
			// index 1 reads as 1 and every other index as 0.
			switch (offset) {
				case 1: // second element is 1 by default
					return (float)1;
				default: // all other elements are zero by default
					return (float)0;
			}
		}
	}

	/**
	 * Set a wavelength coefficient.
	 *
	 * @param info a byte array containing the desired coefficient.
	 * @param offset the offset into the coefficient table to write to.
	 */
	protected void writeWavelengthCoeff( byte[] info, int offset )
			throws IOException {
		// The payload is the one-byte index followed by the four bytes of the float.
		byte[] data = new byte[5];

		// Each byte becomes one char. Float.parseFloat then throws an unchecked
		// NumberFormatException for text that is not a number, for example "abc", while "1.5e-3"
		// parses.
		String text = new String();
		for ( int i = 0; i < info.length; i++ ) {
			text += (char)info[i];
		}
		float f = Float.parseFloat(text);
		int fbytes = Float.floatToRawIntBits(f);

		// The float bits follow the index lowest byte first, so 1.0f with bits 0x3F800000 gives
		// {offset, 0x00, 0x00, 0x80, 0x3F}, the same order readWavelengthCoeff decodes.
		data[0] = (byte) offset;
		data[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(fbytes) );
		data[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(fbytes) );
		data[3] = ByteRoutines.getLowByte( ByteRoutines.getHighWord(fbytes) );
		data[4] = ByteRoutines.getHighByte( ByteRoutines.getHighWord(fbytes) );

		// A NAK or a reply of another type becomes an IOException, so a caller never sees a silent
		// failed write.
		boolean success = sendCommandToDevice(0x180111, data);
		if (false == success) {
			throw new IOException("Failed to write wavelength coefficient.");
		}
	}

	/**
	 * Read a nonlinearity coefficient.
	 *
	 * @param offset the desired coefficient index.
	 * @return the desired coefficient's value.
	 */
	protected float readNonlinearityCoeff(int offset) throws IOException {
		// Same reply layout and byte order as readWavelengthCoeff; only the message type differs.
		byte[] data = queryDevice(0x181101, new byte[]{(byte) offset});
		if (null != data && data.length >= 4) {
			int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);

			return retval;
		} else {
			// Same defaults as readWavelengthCoeff: index 1 reads as 1 and every other index as 0.
			switch (offset) {
				case 1: // second element is 1 by default
					return (float)1;
				default: // all other elements are zero by default
					return (float)0;
			}
		}
	}

	/**
	 * Set a nonlinearity coefficient.
	 *
	 * @param info a byte array containing the desired coefficient.
	 * @param offset the offset into the coefficient table to write to.
	 */
	protected void writeNonlinearityCoeff(byte[] info, int offset)
			throws IOException {
		// Encoded exactly as in writeWavelengthCoeff: the index byte, then the float bits lowest
		// byte first; only the message type differs.
		byte[] data = new byte[5];

		String text = new String();
		for ( int i = 0; i < info.length; i++ ) {
			text += (char)info[i];
		}
		float f = Float.parseFloat(text);
		int fbytes = Float.floatToRawIntBits(f);

		data[0] = (byte) offset;
		data[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(fbytes) );
		data[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(fbytes) );
		data[3] = ByteRoutines.getLowByte( ByteRoutines.getHighWord(fbytes) );
		data[4] = ByteRoutines.getHighByte( ByteRoutines.getHighWord(fbytes) );

		boolean success = sendCommandToDevice(0x181111, data);
		if (false == success) {
			throw new IOException("Failed to write wavelength coefficient.");
		}
	}

	/**
	 * Read the stray light coefficient.
	 *
	 * @param offset the desired coefficient index.
	 * @return the desired coefficient's value.
	 */
	protected float readStrayLightCoeff(int offset) throws IOException {
		// Decoded like the other coefficient reads. getInfoBytes only ever asks for index 0.
		byte[] data = queryDevice(0x183101, new byte[]{(byte) offset});
		if (null != data && data.length >= 4) {
			int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);

			return retval;
		} else {
			// Unlike the other two reads, every index falls back to 0 on a NAK or a short reply.
			switch (offset) {
				default:
				// all elements are zero by default
				return (float) 0;
			}
		}
	}

	/**
	 * Set the stray light coefficient.
	 *
	 * @param info a byte array containing the desired coefficient.
	 * @param offset the offset into the coefficient table to write to.
	 */
	protected void writeStrayLightCoeff(byte[] info, int offset)
			throws IOException {
		// Same five-byte encoding as the other coefficient writes, under its own message type.
		byte[] data = new byte[5];

		String s = new String();
		for ( int i = 0; i < info.length; i++ ) {
			s += (char)info[i];
		}
		float f = Float.parseFloat(s);
		int fbytes = Float.floatToRawIntBits(f);

		data[0] = (byte) offset;
		data[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(fbytes) );
		data[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(fbytes) );
		data[3] = ByteRoutines.getLowByte( ByteRoutines.getHighWord(fbytes) );
		data[4] = ByteRoutines.getHighByte( ByteRoutines.getHighWord(fbytes) );

		boolean success = sendCommandToDevice(0x183111, data);
		if (false == success) {
			throw new IOException("Failed to write wavelength coefficient.");
		}
	}

	/**
	 * Read a string from persistent device memory.
	 *
	 * @param index the "slot" of the string to read.
	 */
	@Override
	public String getInfo(int index) throws IOException {
		// A null from a NAK'ed read becomes an empty array, so getInfo returns "" instead of
		// throwing.
		byte[] bytes = getInfoBytes(index);
		if (null == bytes) { bytes = new byte[0]; }
		String retval = new String();
		// Stops at the first zero byte. Each byte is widened with its sign, so a byte above 0x7F
		// becomes a char from U+FF80 to U+FFFF; 0xE9, for example, becomes U+FFE9.
		for ( int i = 0; i < bytes.length && bytes[i] != 0x00; i++ ) {
			retval += (char)bytes[i];
		}
		return retval;
	}

	/**
	 * Get a string from the spectrometer.
	 *
	 * @param index the index of which string to retrieve.
	 * @return the desired string.
	 * @throws IOException if the string cannot be retrieved.
	 */
	@Override
	public byte[] getInfoBytes(int index) throws IOException {
		byte[] retval = new byte[0];
		float coeff = 0;

		switch (index) {
		case 0: // serial number
			// Can be null when the device NAKs the serial-number query.
			retval = readSerialNumber();
			break;
		case 1: // wavelength coefficients
		case 2:
		case 3:
		case 4:
			// Slots 1 to 4 map to coefficient indices 0 to 3; slot 2, for example, reads index 1.
			coeff = readWavelengthCoeff(index-1);
			// Float.toString gives text such as "1.0" or "1.5E-4", which writeWavelengthCoeff can
			// parse back when the slot is set.
			retval = Float.toString(coeff).getBytes("US-ASCII");
			break;
		case 5: // stray light coefficient
			// Slot 5 always reads stray-light index 0.
			coeff = readStrayLightCoeff(0);
			retval = Float.toString(coeff).getBytes("US-ASCII");
			break;
		case 6: // nonlinearity coefficients
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			// Slots 6 to 13 map to nonlinearity indices 0 to 7.
			coeff = readNonlinearityCoeff(index-6);
			retval = Float.toString(coeff).getBytes("US-ASCII");
			break;
		case 14:
			retval = "7".getBytes("US-ASCII");
			// real value is obtained in getFirmwareVersion() method
			break;

		default:
			// Any other index, including a negative one, returns the text "0.0" instead of
			// failing, whereas setInfoBytes throws for the same indices.
			retval = (Float.toString((float)0)).getBytes("US-ASCII");
			break;
		}
		return retval;
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getStatusArray() throws IOException {
		// status array isn't used
		return new byte[0];
	}

	/** {@inheritDoc} */
	@Override
	public void initialize() throws IOException {
		// initialize isn't used
	}

	/** {@inheritDoc} */
	@Override
	protected void requestSpectrum() throws IOException {
		// Only the request is written here, without an ACK request, and no reply is read in this
		// method.
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(0x101000);

		byte[] stream = request.toByteStream();

		synchronized (in) { synchronized (out) {
			usb.bulkOut(dataOutEndPoint, stream, stream.length);
		} }
 	}

	/** {@inheritDoc} */
	@Override
	public void setInfo(int index, String info) throws IOException {
		// String.getBytes with US-ASCII replaces each character outside ASCII with '?' before the
		// slot is written.
		setInfoBytes(index, info.getBytes("US-ASCII"));
	}

	/** {@inheritDoc} */
	@Override
	public void setInfoBytes(int index, byte[] info) throws IOException {
		// Uses the same slot numbers as getInfoBytes, so a value read from a slot can be written
		// back to the same slot.
		switch (index) {
		case 0: // serial number
			writeSerialNumber(info);
			break;
		case 1: // wavelength coefficients
		case 2:
		case 3:
		case 4:
			writeWavelengthCoeff(info, index-1);
			break;
		case 5: // stray light coefficient
			writeStrayLightCoeff(info, 0);
			break;
		case 6: // nonlinearity coefficients
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			writeNonlinearityCoeff(info, index-6);
			break;
		
		case 14:
			// Slot 14 is accepted and ignored.
			break;
		
		default:
			// Any other slot throws an unchecked exception instead of an IOException.
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setIntegrationTime(int usec) throws IOException {
		// The early return compares the raw request before clamping and rounding. A repeat of the
		// same value sends nothing, but 12345 sent while 12000 is stored is still sent again.
		if (usec == integrationTime) {
			return;
		}

		int maxTime = getIntegrationTimeMaximum();
		int minTime = getIntegrationTimeMinimum();

		// Clamps to the range from 1 to 16777215 set in openSpectrometer.
		if (usec < minTime) {
			usec = minTime;
		} else if (usec > maxTime) {
			usec = maxTime;
		}

		// After clamping, the value is rounded down to a multiple of the 1000 µs increment: a
		// request of 12345 stores 12000. A result below the minimum is raised by one increment.
		usec -= usec % getIntegrationTimeIncrement();
		// Reached only when clamping left a value below 1000; a request of 500 rounds to 0 and is
		// raised to 1000.
		if (usec < minTime) {
			usec += getIntegrationTimeIncrement();
		}

		// The microsecond value is kept before the base division because that is what
		// integrationTime stores.
		int requestedTime = usec;

		usec = usec / getIntegrationTimeBase();

		byte[] iData = new byte[4];
		// Lowest byte first: 12000 is 0x2EE0, so iData becomes {0xE0, 0x2E, 0x00, 0x00}.
		iData[0] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(usec) );
		iData[1] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(usec) );
		iData[2] = ByteRoutines.getLowByte( ByteRoutines.getHighWord(usec) );
		iData[3] = ByteRoutines.getHighByte( ByteRoutines.getHighWord(usec) );

		boolean success = sendCommandToDevice(0x110010, iData);
		if (false == success) {
			throw new IOException("Failed to set integration time.");
		}
		// The cache is updated only after the device ACKs, so a failed send keeps the old value
		// and the early-return check stays accurate.
		integrationTime = requestedTime;
	}

	/** {@inheritDoc} */
	@Override
	protected Spectrum formatData(byte[] data, Spectrum spectrum)
			throws IOException {
		// Pixel values are written into the array returned by getSpectrum, and the same Spectrum
		// object is returned.
		double[] spec = spectrum.getSpectrum();
		logger.finest("Formatting data");
		final byte zero = 0;
		double saturationValue = getMaxIntensity();

		// The flag is cleared first so it reflects only this frame.
		spectrum.setSaturated(false);

		// The raw buffer is parsed as a whole message, and the pixel bytes are that message's data
		// section.
		OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(data);
		byte[] spectrumData = obp.getData();

		// The loop stops at the smaller of the array length and the number of byte pairs. 640
		// pixels need 1280 bytes, and shorter data leaves the remaining entries unchanged.
		for ( int i = 0; i < spec.length && i < (spectrumData.length / 2);
				i++ ) {
			// Each pixel is low byte first, for example 0x34 then 0x12 gives 0x1234, which is
			// 4660. The & 0xffff keeps the value unsigned.
			byte LSB = spectrumData[2*i];
			byte MSB = spectrumData[2*i + 1];
			int pixel = ByteRoutines.makeDWord(
					zero, zero, MSB, LSB) & 0xffff;
			spec[i] = pixel;
			// check if saturated
			if (pixel >= saturationValue) {
				spectrum.setSaturated(true);
				// clip if so
				pixel = (int)saturationValue;
			}
			spec[i] = pixel;
		}

		return spectrum;
	}

	/** {@inheritDoc} */
	@Override
	public GUIProvider[] getGUIFeatures() {
		// The order is wavelength, nonlinearity, stray light, then TEC only when the probe in
		// initFeatures succeeded, so the array holds 3 or 4 entries.
		Vector<GUIProvider> features = new Vector<GUIProvider>();

		features.add(wavelength);
		features.add(nonlinearity);
		features.add(strayLight);
		if (null != tec) { // TEC not generally supported
			features.add(tec);
		}

		return features.toArray(new GUIProvider[0]);
	}

	/** {@inheritDoc} */
	@Override
	public void setStrobeEnable(boolean strobeEnable) throws IOException {
		// strobe isn't supported, so this is a no-op
	}

	/**
	 * Command the spectrometer and read the response.
	 *
	 * @param commandItem the message type.
	 * @param data the payload, or null.
	 * @return the returned data, or null if NAK'ed.
	 */
	@Override
	public byte[] queryDevice(int commandItem, byte[] data) throws IOException {
		// Unlike sendCommandToDevice, the request does not set the ACK-requested flag; the reply
		// itself carries the answer.
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(commandItem);

		// Data of up to 16 bytes goes as immediate data and longer data as a separate payload; the
		// one-byte index in the coefficient reads is immediate.
		if (null != data) {
			if (data.length <= 16) {
				request.setImmediateData(data);
			} else {
				request.setPayload(data);
			}
		}

		byte[] stream = request.toByteStream();

		OceanBinaryProtocolMessage response = null;

		// Both monitors are held from the write through the last read, so within this class no
		// other transfer can come between this request and its reply.
		synchronized (in) { synchronized (out) {
			usb.bulkOut(dataOutEndPoint, stream, stream.length);

			// The first read always takes one full 64-byte packet, which contains the header.
			byte[] headerBuffer = new byte[MAX_PACKET_SIZE];
			byte[] fullBuffer = null;

			usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);

			// A header that cannot be parsed becomes an IOException, while a NAK or a mismatched
			// type returns null below.
			try {
				response = OceanBinaryProtocolMessage
						.parseHeaderFromByteStream(headerBuffer);
			} catch (IllegalArgumentException afe) {
				throw new IOException("Failed to query device.", afe);
			}

			// The return leaves both synchronized blocks and releases the monitors; callers treat
			// null as a NAK.
			if (null == response
					|| response.getMessageType() != commandItem
					|| response.isNackFlagSet()) {
				return null;
			}

			// bytes still to read beyond the first packet
			int bytesToRead = response.getBytesRemaining() - 20;

			if (bytesToRead > 0) {
				fullBuffer = new byte[bytesToRead + headerBuffer.length];
				System.arraycopy(headerBuffer, 0, 
						fullBuffer, 0, headerBuffer.length);
				byte[] extended = new byte[bytesToRead];
				usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
				System.arraycopy(extended, 0,
						fullBuffer, headerBuffer.length, extended.length);
			} else {
				// When nothing remains to be read, the 64-byte header packet alone is reparsed for
				// its data.
				fullBuffer = headerBuffer;
			}

			// Reparsed as a complete message so that getData can return the data section.
			response = OceanBinaryProtocolMessage
					.parseByteStream(fullBuffer);
		} }

		if (null != response) {
			return response.getData();
		} else {
			return null;
		}
	}

	/**
	 * Command the spectrometer.
	 *
	 * @param commandItem the message type.
	 * @param data the payload, or null.
	 * @param endpointNumber 2 for the second endpoint pair, otherwise the first.
	 * @return true if the device ACK'ed, otherwise false.
	 */
	public boolean sendCommandToDevice(int commandItem, byte[] data,
			int endpointNumber) throws IOException {
		// The acknowledgement is one 64-byte packet, and only its header is examined, so no reply
		// data is returned.
		byte[] rawResponse = new byte[MAX_PACKET_SIZE];

		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(commandItem);
		// Asks the device to acknowledge, which is what the header check below relies on.
		request.setAckRequestedFlag();

		if (null != data) {
			if (data.length <= 16) {
				request.setImmediateData(data);
			} else {
				request.setPayload(data);
			}
		}

		synchronized (in) { 
			synchronized (out) {
				byte[] stream = request.toByteStream();

				// Only 2 selects the second endpoint pair; any other value, including the 1 passed
				// by the two-argument overload, uses the descriptors set in setEndpoints.
				switch (endpointNumber) {
				case 2:
					usb.bulkOut(dataOutEndPoint2, stream, stream.length);
					usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
					break;
				default:
					usb.bulkOut(dataOutEndPoint, stream, stream.length);
					usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
					break;
				}

				// Unlike queryDevice, an IllegalArgumentException from a malformed header is not
				// caught here and reaches the caller unchecked.
				OceanBinaryProtocolMessage response
						= OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);

				// false covers both a NAK and a reply to a different message type; callers in this
				// class turn false into an IOException.
				if (null == response
						|| response.getMessageType() != commandItem
						|| response.isNackFlagSet()) {
					return false;
				}

				return true;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean sendCommandToDevice(int commandItem, byte[] data)
			throws IOException {
		// Always uses the first endpoint pair.
		return sendCommandToDevice(commandItem, data, 1);
	}

	/**
	 * Read a spectrum from the spectrometer.
	 */
	@Override
	public void readSpectrum() throws IOException {
		// The inherited read runs under the same in and out monitors. Java monitors are reentrant,
		// so if that path reaches requestSpectrum, the nested locking does not block.
		synchronized(in) { synchronized(out) {
			super.readSpectrum();
		} }
	}

	/**
	 * Read a spectrum from the spectrometer.
	 *
	 * @param rawData a caller-supplied buffer into which the raw spectrum will
	 *		be read.
	 */
	@Override
	protected void readSpectrum(byte[] rawData) throws IOException {
		synchronized (in) { 
			synchronized(out) {
				// Same locking as the no-argument readSpectrum, here with a buffer the caller
				// supplies.
				super.readSpectrum(rawData);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Coefficients[] getWavelengthCalibrationCoefficients() {
		// Wavelength calls go straight to the feature object created in initFeatures; this class
		// keeps no copy of the coefficients.
		return wavelength.getWavelengthCalibrationCoefficients();
	}

	/** {@inheritDoc} */
	@Override
	public double[] getWavelengths(int channelIndex) {
		return wavelength.getWavelengths(channelIndex);
	}

	/** {@inheritDoc} */
	@Override
	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
		return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
	}

	/** {@inheritDoc} */
	@Override
	public void setWavelengthCalibrationCoefficients(
			Coefficients[] wavelengthCalibrationCoefficients) {
		wavelength.setWavelengthCalibrationCoefficients(
				wavelengthCalibrationCoefficients);
	}

	/** {@inheritDoc} */
	@Override
	public void setWavelengths(double[] wavelengths,
			int channelIndex) {
		wavelength.setWavelengths(wavelengths, channelIndex);
	}

	/** {@inheritDoc} */
	@Override
	public void writeWavelengthCoefficientsToSpectrometer(
			Coefficients[] coefficients) throws IOException {
		wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
	}

	/** {@inheritDoc} */
	@Override
	public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] data)
			throws IOException {
		// Nonlinearity calls likewise go straight to the feature object from initFeatures.
		nonlinearity.writeNonlinearityCoefficientsToSpectrometer(data);
	}

	/** {@inheritDoc} */
	@Override
	public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
		return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
	}

	/** {@inheritDoc} */
	@Override
	public void setNonlinearityCoefficients(Coefficients[] data) {
		nonlinearity.setNonlinearityCoefficients(data);
	}

	/** {@inheritDoc} */
	@Override
	public Coefficients[] getNonlinearityCoefficients() {
		return nonlinearity.getNonlinearityCoefficients();
	}

	/** {@inheritDoc} */
	@Override
	public double[] getNonlinearityCoefficientsSingleChannel(int index) {
		return nonlinearity.getNonlinearityCoefficientsSingleChannel(index);
	}

	/** {@inheritDoc} */
	@Override
	public void setNonlinearityCoefficientsSingleChannel(
			double[] correction, int channelIndex) {
		nonlinearity.setNonlinearityCoefficientsSingleChannel(correction, channelIndex);
	}

	/** {@inheritDoc} */
	@Override
	public void writeStrayLightCoefficientToSpectrometer(Coefficients[] data) 
			throws IOException
	{
		// Stray-light calls go straight to the feature object from initFeatures.
		strayLight.writeStrayLightCoefficientToSpectrometer(data);
	}

	/** {@inheritDoc} */
	@Override
	public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
		return strayLight.readStrayLightCorrectionCoefficientFromSpectrometer();
	}

	/** {@inheritDoc} */
	@Override
	public void setStrayLightCorrectionCoefficient(Coefficients[] data) {
		strayLight.setStrayLightCorrectionCoefficient(data);
	}

	/** {@inheritDoc} */
	@Override
	public Coefficients[] getStrayLightCorrectionCoefficient() {
		return strayLight.getStrayLightCorrectionCoefficient();
	}

	/** {@inheritDoc} */
	@Override
	public double getStrayLight(int channelIndex) {
		return strayLight.getStrayLight(channelIndex);
	}

	/** {@inheritDoc} */
	@Override
	public void setStrayLight(double strayLight, int channelIndex) {
		// this. is needed because the parameter strayLight hides the field of the same name.
		this.strayLight.setStrayLight(strayLight, channelIndex);
	}

	/** {@inheritDoc} */
	@Override
	public int getSaturationIntensity() {
		// Always throws an unchecked exception; callers must not expect a value.
		throw new UnsupportedOperationException("Not supported on this device.");
	}

	/** {@inheritDoc} */
	@Override
	public boolean setSaturationIntensity(int saturationIntensity,
			String password) {
		throw new UnsupportedOperationException("Not supported on this device.");
	}

	/** {@inheritDoc} */
	@Override
	public void setTECEnable(boolean en) throws IOException {
		// Each TEC method delegates only when the probe in initFeatures succeeded; otherwise it
		// throws UnsupportedOperationException.
		if (null != tec) {
			tec.setTECEnable(en);
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public Boolean getTECEnable() {
		if (null != tec) {
			return tec.getTECEnable();
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setFanEnable(boolean en) throws IOException {
		// The fan methods always throw, whether or not a TEC was found.
		throw new UnsupportedOperationException("Not supported on this device.");
	}

	/** {@inheritDoc} */
	@Override
	public Boolean getFanEnable() {
		throw new UnsupportedOperationException("Not supported on this device.");
	}

	/** {@inheritDoc} */
	@Override
	public double getDetectorTemperatureCelsius() throws IOException {
		if (null != tec) {
			return tec.getDetectorTemperatureCelsius();
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public double getDetectorTemperatureSetPointCelsius() throws IOException {
		if (null != tec) {
			return tec.getDetectorTemperatureSetPointCelsius();
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setDetectorSetPointCelsius(double setPoint) throws IOException {
		if (null != tec) {
			tec.setDetectorSetPointCelsius(setPoint);
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public Double getDetectorSetPointCelsius() {
		if (null != tec) {
			return tec.getDetectorSetPointCelsius();
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public double getSetPointMinimumCelsius() {
		if (null != tec) {
			return tec.getSetPointMinimumCelsius();
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public double getSetPointMaximumCelsius() {
		if (null != tec) {
			return tec.getSetPointMaximumCelsius();
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public double getSetPointIncrementCelsius() {
		if (null != tec) {
			return tec.getSetPointIncrementCelsius();
		} else {
			throw new UnsupportedOperationException("Not supported on this device.");
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isSaveTECStateEnabled() {
		// Always false, which matches saveTECState always throwing.
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public void saveTECState() throws IOException {
		throw new UnsupportedOperationException("Not supported on this device.");
	}

	/** {@inheritDoc} */
	@Override
	public String getFirmwareVersion() throws IOException {
		// The query carries no data, so the request has neither immediate data nor a payload.
		byte[] payload = queryDevice(0x0090, null);

		// The second byte comes first and each byte is unpadded hex, so {0x05, 0x01} gives "1.5"
		// and {0x10, 0x02} gives "2.10". A NAK or a reply of fewer than two bytes gives an empty
		// string.
		if ( null != payload && payload.length > 1 )
			return Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);
		else
			return new String();
	}
}
