/*
 * Drives a USB Raman spectrometer with a two-dimensional CCD: it opens the device, reads a
 * fixed-offset capability block, runs the exposure cycle (start, wait, poll, fetch, end) and asks
 * the device to reconstruct a one-dimensional spectrum from cached exposures. openSpectrometer
 * builds the feature objects (calibration, CCD temperature, shutter, lasers, firmware, wavelength
 * calibration, clock, status) before it parses the capability block, because that parsing stores
 * its values through setters that forward to those objects. Every device command in this class
 * goes through process with the shared in and out buffers, taking the in lock and then the out
 * lock. Exposures are cached by type so that getReconstruction can check its preconditions.
 * Listeners are told of each new exposure and, on request, of integration time changes.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRate;
import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.ExposureImageable;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.IntegrationTimeChangeListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.SpectrometerExposure;
import com.ralvadex.omnidriver.spectra.SpectrometerReconstruction;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration.CalibrationGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration.CalibrationImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter.CCDShutter;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter.CCDShutterGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter.CCDShutterImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperature;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperatureGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperatureImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage.ExposureImageGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage.ExposureImageImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage.ExposureListener;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware.Firmware;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware.FirmwareGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware.FirmwareImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProviderImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.masterclockrate.MasterClockRateImpl_MMSRaman;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.Status;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.StatusGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.StatusImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.wavelengthcalibration.WavelengthCalibrationImpl_MMSRaman;
import com.ralvadex.omnidriver.spectrometer.mmsraman.spectra.RamanExposure;
import com.ralvadex.utilities.ByteRoutines;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Most interface methods below forward to a feature object created in initFeatures. Calling any of
 * them before openSpectrometer has reached initFeatures dereferences a null field.
 */
public class MMSRaman
    extends MMSRamanSpectrometer
    implements CCDTemperature,
    CCDShutter,
    LaserProvider,
    Firmware,
    WavelengthCalibrationProvider,
    MasterClockRate,
    Status,
    ExposureImageable {
	/** Width of CCD in pixels at full resolution */
	protected int ccdWidth;
	/** Height of CCD in pixels at full resolution */
	protected int ccdHeight;
	/** Data bit depth */
	protected int ccdBitsPerPixel;
	/** Is this spectrometer equipped with a shutter? */
	protected boolean shutterSupport = false;
	/** Type of CCD, as reported by the spectrometer */
	protected int ccdType;
	/** Is this spectrometer equipped with calibration functionality? */
	protected boolean calibrationSupport = false;
	/** Does this spectrometer support reconstruction? */
	protected boolean spectraReconstruction = false;
	/** Does this spectrometer support temperature regulation? */
	protected boolean temperatureRegulation = false;
	/** # of programmable TTL lines */
	protected byte numberGeneralIOLines;
	/** # of programmable Accessory TTL lines */
	protected byte numberAccessoryIOLines;
	/** Frequency of the A/D Clock */
	protected short adClockFrequency;
	/**
	 *  Pixel Binning Mode:
	 *                    :0 => N/A
	 *                    :1 => Full Well
	 *                    :2 => Dark Current
	 *                    :3 => Line Binning
	 */
	protected int pixelBinningMode = 0;
    /**
     * Readable form of pixelBinningMode, set by the switch in getSpectrometerInfo. Codes outside 0
     * to 3 also map to "N/A".
     */
    protected String strPixelBinningMode = "N/A";
	private boolean interlock = true;
	/**
	 * Selects which exposures getSpectrum takes before it reconstructs. Only 1 and 2 get past
	 * getSpectrum; the setter does not check the value.
	 */
	private byte reconstructionType = 1;
	/**
	 * This field and the eight feature fields after it stay null until initFeatures runs inside
	 * openSpectrometer.
	 */
	private CalibrationGUIProvider calibration;
	private CCDTemperatureGUIProvider ccdTemperature;
	private CCDShutterGUIProvider ccdShutter;
	private LaserGUIProvider laserProvider;
	private ExposureImageGUIProvider exposureImage;
	private WavelengthCalibrationGUIProvider wavelength;
	private FirmwareGUIProvider firmware;
	private MasterClockRate masterClockRate;
	private StatusGUIProvider status;
	/**
	 * Static, so one array is shared by every MMSRaman instance; getScoreboard hands out that same
	 * array, not a copy.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];
	/**
	 * Set true by startExposure and false by both endExposure overloads. getExposure refuses to
	 * run while it is false and getReconstruction refuses while it is true.
	 */
	private boolean exposureInProgress;
	/**
	 * Created on the first startExposure and then reused: each later exposure overwrites its type,
	 * shutter state and image data.
	 */
	SpectrometerExposure lastExposure;
	/**
	 * This field and the two after it are assigned in getExposure according to the type the device
	 * echoed. getReconstruction only checks them for null.
	 */
	SpectrometerExposure lightExposure;
	SpectrometerExposure darkExposure;
	SpectrometerExposure referenceExposure;
	/**
	 * A single object that each getReconstruction call overwrites and returns, so callers holding
	 * an earlier result see it change.
	 */
	SpectrometerReconstruction reconstruction = new SpectrometerReconstruction();
	/**
	 * Created on the first addExposureListener call and guarded by synchronized(this). It is
	 * transient, so it is left out when the object is serialized.
	 */
	private transient ArrayList exposureListenerList;
	/**
	 *  Vector of objects implementing the
	 *  IntegrationTimeChangeListener interface.  These
	 *  listeners are notified when the integration time is
	 *  changed.
	 *
	 */
	private Vector integrationTimeChangeListeners = new Vector();
	/**
	 *  Creates a new spectrometer.
	 *
	 */
	public MMSRaman() throws IOException {
		// A failure while opening reaches the caller as an IOException, so no object exists
		// without an open device.
		try {
			// The endpoints are set before any device is opened, and the same order is kept in the
			// indexed constructor.
			setEndpoints();
			openNextUnclaimedUSB();
		}
		catch (Exception ex) {
			// Runtime exceptions and other checked exceptions are wrapped so that only IOException
			// leaves the constructor; an IOException is rethrown as it is.
			throw (ex instanceof IOException) ? (IOException) ex : new IOException(ex);
		}
	}
	/**
	 * Returns the static array itself, so a write through the result is seen by every instance.
	 */
	protected Spectrometer[] getScoreboard() {
		return scoreboard;
	}
	/**
	 *  Creates a new spectrometer, and opens it at some index.
	 * @param index - index to open at
	 * @throws IOException if unable to open/read/write to spectrometer
	 */
	public MMSRaman(int index) throws IOException {
		// Unlike the no-argument constructor, nothing is wrapped here, so runtime exceptions from
		// openSpectrometer reach the caller unchanged.
		setEndpoints();
		openSpectrometer(index);
	}
	/**
	 * Opens a spectrometer at a specified index.
	 * @param index index to open at
	 * @throws IOException if unable to open/read/write to spectrometer
	 */
	public void openSpectrometer(int index) throws IOException {
		// Integration times in this class are in microseconds. getIntegrationTime and
		// setIntegrationTime divide by 1,000,000 to get the seconds the device uses, which matches
		// the base set here.
		integrationTimeIncrement = 1000;
		integrationTimeBase = 1000000;
		stabilityScan = false;
		// openDevice matches on this vendor and product pair, and index picks among the matching
		// devices.
		vendorID = 0x1834;
		productID = 0x0000;
		usb.openDevice(vendorID, productID, index);
		deviceIndex = index;
		// Reads the device's current time into integrationTime, so the equality shortcut in
		// setIntegrationTime compares against what the device really holds.
		getIntegrationTime();
		// Must come before getSpectrometerInfo. That method stores CCD setpoints, laser limits and
		// firmware versions through setters that forward to ccdTemperature, laserProvider and
		// firmware.
		initFeatures(usb);
		getSpectrometerInfo();
		// Runs after getSpectrometerInfo because the number of Laser objects comes from the
		// supported-laser count parsed there.
		discoverLasers();
		// Only the CCD width is used here, so each column is one pixel of the spectrum.
		numberOfCCDPixels = ccdWidth;
		// The dark pixel count is the sum of the dead columns on the left and the right that the
		// calibration feature holds.
		numberOfDarkCCDPixels = calibration.getCalibration().getNumberOfDeadPixelColumnsLeft() +
		                        calibration.getCalibration().getNumberOfDeadPixelColumnsRight();
		// Estimated maximum intensity
		maxIntensity = ((1 << ccdBitsPerPixel) - 1) * 4 * 24;
		// The array has one slot, so channelIndex must be 0 at this point or the store below
		// throws.
		channels = new MMSRamanChannel[1];
		channels[channelIndex] = new MMSRamanChannel(this, new Coefficients(), channelIndex);
		// The default laser's wavelength is widened from float to double. This needs the Laser
		// objects that discoverLasers created.
		channels[0].setLaserWavelength(new Float(getLaser(getDefaultLaser()).getLaserWavelength()).doubleValue());
		channels[0].setInterlock(getLaser(getDefaultLaser()).isSafetyKeyOn());
		logger.fine("MMSRaman has been opened at index " + index);
		// Called last, once the features, device info, lasers and channel are all in place.
		finishConstruction();
	}
	/**
	 * Each feature that talks to the device gets the same usb interface. featureMap lets callers
	 * look up a feature by its implementation class.
	 */
	private void initFeatures(USBInterface usb) throws IOException {
		calibration = new CalibrationImpl(usb, this);
		ccdTemperature = new CCDTemperatureImpl(usb, this);
		ccdShutter = new CCDShutterImpl(usb, this);
		laserProvider = new LaserProviderImpl(usb, this);
		exposureImage = new ExposureImageImpl(this);
		firmware = new FirmwareImpl(usb, this);
		// The MMSRaman-specific wavelength and clock objects are registered below under the
		// generic WavelengthCalibrationImpl and MasterClockRateImpl keys. A lookup by the generic
		// class therefore finds them, and the casts there succeed only if they are subclasses.
		wavelength = new WavelengthCalibrationImpl_MMSRaman(usb, this);
		masterClockRate = new MasterClockRateImpl_MMSRaman(usb, this);
		// The status object is not put into featureMap. In this class it is reached only through
		// getGUIFeatures and getLEDFlashCodes.
		status = new StatusImpl();
		featureMap.put(CalibrationImpl.class, (CalibrationImpl) calibration);
		featureMap.put(CCDTemperatureImpl.class, (CCDTemperatureImpl) ccdTemperature);
		featureMap.put(CCDShutterImpl.class, (CCDShutterImpl) ccdShutter);
		featureMap.put(LaserProviderImpl.class, (LaserProviderImpl) laserProvider);
		featureMap.put(ExposureImageImpl.class, (ExposureImageImpl) exposureImage);
		featureMap.put(FirmwareImpl.class, (FirmwareImpl) firmware);
		featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);
		featureMap.put(MasterClockRateImpl.class, (MasterClockRateImpl) masterClockRate);
	}
	/**
	 * The raw bytes are ignored and the spectrum comes back as it was given. getSpectrum fills
	 * spectra from the reconstruction instead.
	 */
	protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException {
		return spectrum;
	}
	/**
	 * The exposure image, laser, wavelength and firmware panels are listed every time. Temperature
	 * and shutter depend on flags from getSpectrometerInfo, and calibration and clock are never
	 * listed.
	 */
	public GUIProvider[] getGUIFeatures() {
		Vector features = new Vector();
		features.add(exposureImage);
		features.add(laserProvider);
		features.add(wavelength);
		features.add(firmware);
		if (temperatureRegulation) { features.add(ccdTemperature); }
		if (shutterSupport) { features.add(ccdShutter); }
		if (firmwareVersionNumber >= 3030) {
			features.add(status);
		}
		return (GUIProvider[]) features.toArray(new GUIProvider[0]);
	}
	/**
	 * The array is sized by the supported-laser count. setLasers runs before the info loop so the
	 * provider already holds Laser i when getLaserInfo(i) is called.
	 */
	private void discoverLasers() throws IOException {
		Laser[] lasers = new Laser[getNumberOfSupportedLasers()];
		for (int i = 0; i < lasers.length; i++) { lasers[i] = new Laser(this, i); }
		setLasers(lasers);
		for (int i = 0; i < lasers.length; i++) { getLaserInfo(i); }
	}
	public String getSerialNumber() throws IOException {
		// Like every command in this class, this takes in and then out, so two threads never lock
		// them in opposite orders.
		synchronized (in) {
			synchronized (out) {
				// Tell the spectrometer to get the serial number
				process((byte) 0x14); //Serial number
				// Serial number length is returned in a word at in[7]
				int snSize = ByteRoutines.makeWordLE(in[7], in[8]);
				// Serial number string begins in the data of in at index 9
				// Need to add each character to serialNumber String
				int position = 9;
				// Each reply byte becomes one char. For example, a length word of 3 reads in[9],
				// in[10] and in[11].
				String sn = "";
				for (int i = 0; i < snSize; i++) { sn += (char) in[position++]; }
				// Device fields can be padded with NUL characters, and these are cut from the end
				// before the value is logged and returned.
				sn = super.trimTrailingNulls(sn);
				logger.finer("Serial number: " + sn);
				return sn;
			}
		}
	}
	/**
	 * Same reply layout as getSerialNumber: a little-endian length word at in[7..8], then the
	 * characters from in[9].
	 */
	public String getModelNumber() throws IOException {
		synchronized (in) {
			synchronized (out) {
				// Tell the spectrometer to get the model number
				process((byte) 0x12); //Model number
				// Model number length is returned in a word at in[7]
				int mnSize = ByteRoutines.makeWordLE(in[7], in[8]);
				// Model number string begins in the data of in at index 9
				int position = 9;
				String mn = "";
				for (int i = 0; i < mnSize; i++) { mn += (char) in[position++]; }
				mn = trimTrailingNulls(mn);
				logger.finer("Model number: " + mn);
				return mn;
			}
		}
	}
	/**
	 * Parses the reply at fixed byte offsets into fields and feature setters. Offsets that are not
	 * read, such as 31 to 34 when laser temperature regulation is off, leave the earlier values in
	 * place.
	 */
	public void getSpectrometerInfo() throws IOException {
		synchronized (in) {
			synchronized (out) {
				// Send the command to get the spectrometer information
				process((byte) 0x16);
				logger.fine("\nSuccess reading in Spectrometer Info.");
				int position = 7;
				ccdWidth = ByteRoutines.makeWordLE(in[position], in[position + 1]);
				position = 9;
				ccdHeight =
				    ByteRoutines.makeWordLE(in[position], in[position + 1]);
				position = 11;
				ccdBitsPerPixel = ByteRoutines.byteToShort(in[position]);
				position = 12;
				ccdType = ByteRoutines.byteToShort(in[position]);
				position = 13;
				// Only the exact byte 0x01 means supported; any other value reads as false. The
				// same rule holds for every flag below.
				shutterSupport = (in[position] == (byte) 0x01);
				position = 14;
				// The limits are multiplied by 1000 so that they share the microsecond unit
				// setIntegrationTime clamps against; for example, a reported 5 becomes 5000.
				integrationTimeMinimum =
				    ByteRoutines.makeDWordLE(in[position], in[position + 1],
				    in[position + 2],
				    in[position + 3]) * 1000;
				position = 18;
				integrationTimeMaximum =
				    ByteRoutines.makeDWordLE(in[position], in[position + 1],
				    in[position + 2],
				    in[position + 3]) * 1000;
				position = 22;
				calibrationSupport = (in[position] == (byte) 0x01);
				position = 23;
				spectraReconstruction = (in[position] == (byte) 0x01);
				position = 24;
				temperatureRegulation = in[position] == (byte) 0x01;
				position = 25;
				setMinimumCCDSetpoint(ByteRoutines.makeWordLE(in[position],
				    in[position + 1]));
				position = 27;
				setMaximumCCDSetpoint(ByteRoutines.makeWordLE(in[position],
				    in[position + 1]));
				position = 29;
				setNumberOfSupportedLasers(ByteRoutines.byteToShort(in[position]));
				position = 30;
				setLaserTemperatureRegulation(in[position] == (byte) 0x01);
				// The laser temperature bounds at offsets 31 to 34 are read only when the flag at
				// offset 30 is set.
				if (isLaserTemperatureRegulation()) {
					position = 31;
					setMinimumLaserSetpoint(
					    ByteRoutines.makeWordLE(in[position], in[position + 1]));
					position = 33;
					setMaximumLaserSetpoint(
					    ByteRoutines.makeWordLE(in[position], in[position + 1]));
				}
				position = 35;
				setLaserPowerRegulation(in[position] == (byte) 0x01);
				// The power bounds at offsets 36 to 39 are read only when the flag at offset 35 is
				// set.
				if (isLaserPowerRegulation()) {
					position = 36;
					setMinimumLaserPowerSetpoint(
					    ByteRoutines.makeWordLE(in[position], in[position + 1]));
					position = 38;
					setMaximumLaserPowerSetpoint(
					    ByteRoutines.makeWordLE(in[position], in[position + 1]));
				}
				position = 40;
				setDSPFirmwareVersion(in[position + 3] + "." + in[position + 2] +
				    "." + in[position + 1] + "." + in[position]);
				String temp = in[position + 3] + "" + in[position + 2] + "" +
				    in[position + 1] + "" + in[position];
				// The same bytes without dots form the number that getGUIFeatures compares with
				// 3030: "3030" for the example above.
				firmwareVersionNumber = Integer.parseInt(temp);
				position = 44;
				setFPGAFirmwareVersion(in[position + 3] + "." + in[position + 2] +
				    "." + in[position + 1] + "." + in[position]);
				position = 48;
				setUSBFirmwareVersion(in[position + 3] + "." + in[position + 2] +
				    "." + in[position + 1] + "." + in[position]);
				position = 52;
				numberGeneralIOLines = in[position];
				position = 53;
				numberAccessoryIOLines = in[position];
				position = 54;
				// The little-endian word is narrowed to a short here.
				adClockFrequency = (short)
				    ByteRoutines.makeWordLE(in[position], in[position + 1]);
				position = 56;
				pixelBinningMode =
					ByteRoutines.makeWordLE(in[position], in[position + 1]);
                // Maps the binning code to text for toString. Unknown codes fall back to "N/A",
                // the same as 0.
                switch (pixelBinningMode) {
                    case 0:
                        strPixelBinningMode = "N/A";
                        break;
                    case 1:
                        strPixelBinningMode = "Full Well";
                        break;
                    case 2:
                        strPixelBinningMode = "Dark Current";
                        break;
                    case 3:
                        strPixelBinningMode = "Line Binning";
                        break;
                    default:
                        strPixelBinningMode = "N/A";
                        break;
                }
			}
		}
	}
	/**
	 * The reply is an IEEE float at in[7..10], little-endian, and it is kept in integrationTime
	 * in microseconds. setIntegrationTime sends this field in seconds, and the sleep of 1000 *
	 * iTime ms in getSpectrometerExposure treats it the same way.
	 */
	public float getIntegrationTime() throws IOException {
		// The cached value is only a starting point; it is replaced by the device's reply before
		// the return.
		float expsoureTime = (float) integrationTime / (float) 1000000;
		synchronized (in) {
			synchronized (out) {
				process((byte) 0x09); //Integration Time Request Command
				// Integration time is returned as a float starting at in[7]
				int position = 7;
				// Example: if the four bytes hold the float 0.5, the method returns 0.5 and
				// integrationTime becomes 500,000.
				int bits =
				    ByteRoutines.makeDWordLE(in[position], in[position + 1],
				    in[position + 2], in[position + 3]);
				expsoureTime = Float.intBitsToFloat(bits);
				integrationTime = Math.round(expsoureTime * 1000000);
				logger.finest("\nIntegration time: " + expsoureTime);
			}
		}
		return expsoureTime;
	}
	
	public void setIntegrationTime(int intTime) throws IOException {
		synchronized (in) {
			synchronized (out) {
				// The value is clamped to the maximum first and the minimum second. If the minimum
				// ever exceeded the maximum, the minimum would win.
				intTime = Math.min(intTime, getIntegrationTimeMaximum());
				intTime = Math.max(intTime, getIntegrationTimeMinimum());
				// The shortcut compares with the cached microsecond value, so a time the device
				// holds but the cache does not know is sent again.
				if (integrationTime == intTime) {
					logger.finest(
					    "Desired integration time already set, not pushing to spectrometer");
					return;
				}
				
				// Example: 2,500,000 µs becomes 2.5f, and its IEEE bits go into out[6..9] lowest
				// byte first.
				float sec = (float) intTime / (float) 1000000;
				out[6] =
				    ByteRoutines.getLowByte(
				    ByteRoutines.getLowWord(
				    Float.floatToIntBits(sec)));
				out[7] =
				    ByteRoutines.getHighByte(
				    ByteRoutines.getLowWord(
				    Float.floatToIntBits(sec)));
				out[8] =
				    ByteRoutines.getLowByte(
				    ByteRoutines.getHighWord(
				    Float.floatToIntBits(sec)));
				out[9] =
				    ByteRoutines.getHighByte(
				    ByteRoutines.getHighWord(Float.floatToIntBits(sec)));
				// The command is sent with a length of 10 bytes so that the four-byte payload at
				// out[6..9] is included.
				process((byte) 0x0A, 10);
				// The cache is updated only after process returns, so a failed send leaves the old
				// value in place.
				integrationTime = intTime;
			}
		}
	}
	/**
	 * Runs start, query, get and end in that order, each step taking the locks separately, so
	 * another thread's commands may fall between them. If the data is not ready after polling,
	 * or getExposure throws, endExposure still runs and the exception is passed on.
	 */
	public SpectrometerExposure getSpectrometerExposure(
	    byte shutter,
	    byte type)
	    throws IOException {
		// Reads the time from the device, in seconds, so the wait below matches what the device
		// will use.
		float iTime = getIntegrationTime();
		logger.finer("Starting exposure.");
		startExposure(shutter, type);
		try {
			// Example: 0.25 s gives a 250 ms sleep. An interruption is swallowed and the polling
			// goes on.
			Thread.sleep((long) (1000 * iTime));
		}
		catch (Exception ex) {
		};
		logger.finer("Querying exposure.");
		boolean ready = false;
		// The ready value is stored before the tries check, so the last result is kept. In all,
		// queryExposure runs at most 11 times, with 10 pauses of 50 ms between them.
		for (int tries = 0; !(ready = queryExposure()) && (tries < 10); tries++) {
			try {
				Thread.sleep(50);
			}
			catch (Exception ex) {
			}
		}
		try {
			if (!ready) {
				throw new IOException("Exposure data not ready.");
			}
			getExposure();
			//lastExposure is set in getExposure command
		}
		finally {
			endExposure((byte) 0);
		}
		// getExposure filled the reused lastExposure object, and that same object is returned.
		return lastExposure;
	}
	/**
	 *  Starts the acquisition of an exposure.
	 *  This method does NOT block for integration times,
	 *  but returns once the start of the exposure has
	 *  been acknowledged.
	 *  The query exposure command will indicate if
	 *  data are available. The get exposure command will
	 *  retrieve the exposure. The end exposure command will
	 *  transition the instrument back to idle.
	 *@param  shutter           Desired shutter state
	 *@param  type              Desired exposure type.
	 *                          Values:
	 *                              0 = NONE
	 *                              1 = LIGHT
	 *                              2 = DARK
	 *                              3 = REFERENCE
	 * @throws IOException  if an I/O error occurs
	 *
	 */
	public void startExposure(
	    byte shutter,
	    byte type)
	    throws IOException {
		// The exposure object is created on first use, outside the locks.
		if (null == lastExposure) {
			lastExposure = new RamanExposure(this);
		}
		synchronized (in) {
			synchronized (out) {
				// The shutter and type bytes are the payload at out[6..7], which is why the length
				// is 8.
				out[6] = shutter;
				out[7] = type;
				process((byte) 0x0B, 8);
				// The type and shutter are recorded and the in-progress flag is set only after the
				// device has accepted the command.
				lastExposure.setExposureType(type);
				lastExposure.setShutterState(shutter);
				exposureInProgress = true;
			}
		}
	}
	/**
	 *   Queries the status of the exposure.
	 *@return       status  boolean status of completion of exposure
	 *                          Values: true = DATA.
	 *                                  false = NO DATA.
	 * @throws IOException if an I/O error occurs
	 *
	 */
	public boolean queryExposure() throws IOException {
		int responseSize = 64;
		synchronized (in) {
			synchronized (out) {
				process((byte) 0x0C);
				// Only the exact byte 0x01 means data is ready.
				return in[7] == 0x01;
			}
		}
	}
	/**
	 *   Retrieves the exposure data from the spectrometer.
	 *   An exposure must have been started with startExposure.
	 *@return  the retrieved exposure
	 *@throws IOException if an I/O error occurs
	 *
	 */
	public SpectrometerExposure getExposure() throws IOException {
		// This is an unchecked exception, not an IOException, so getSpectrum's timeout check does
		// not see it.
		if (!exposureInProgress) {
			throw new IllegalStateException("No exposure in progress.");
		}
		synchronized (in) {
			synchronized (out) {
				// This command reads its reply through the high-speed in endpoint, and the image
				// lands in the in buffer after the header.
				process((byte) 0x0E, COMMAND_LENGTH, (byte) 1, (byte) 1, highSpeedInEndPoint, dataOutEndPoint);
				byte type = in[7];
				// The device echoes the exposure type, and it must equal the type that
				// startExposure recorded.
				if (lastExposure.getExposureType() != type) {
					throw new java.io.IOException("Mismatch between type of exposure requested and returned\n" +
					    "  Requested: " + lastExposure.getExposureType() +
					    ", returned: " + type);
				}
				// Exposure data begins at in[64]
				if ( ( ( ByteRoutines.makeDWordLE(in[8], in[9], in[10], in[11]) / ( ccdBitsPerPixel >> 3 ) ) != ccdHeight * ccdWidth ) ) {
					throw new IOException("Exposure image size returned from spectrometer did not match that from Get Spectrometer Info.");
				}
				
				int position=HEADER_LENGTH;
				// The image is stored row by row: the outer index is the CCD row and the inner
				// index is the column.
				int[][] imageData = new int[ccdHeight][ccdWidth];
				lastExposure.setBitsPerPixel(ccdBitsPerPixel);
				switch (ccdBitsPerPixel) {
					case 8:
						for (int i = 0; i < ccdHeight; i++) {
							for (int j = 0; j < ccdWidth; j++) {
								imageData[i][j] = (in[position++] & 0xFF);
							}
						}
						break;
					case 16:
						for (int i = 0; i < ccdHeight; i++) {
							for (int j = 0; j < ccdWidth; j++) {
								// Java evaluates arguments from left to right, so the first
								// position++ supplies the low byte of each little-endian word.
								imageData[i][j] = ByteRoutines.makeWordLE(in[position++], in[position++]);
							}
						}
						break;
					case 24:
						for (int i = 0; i < ccdHeight; i++) {
							for (int j = 0; j < ccdWidth; j++) {
								// Three image bytes per pixel are passed with a zero filler byte
								// as the first argument.
								imageData[i][j] = ByteRoutines.makeDWordLE((byte) 0, in[position++], in[position++], in[position++]);
							}
						}
						break;
					case 32:
						for (int i = 0; i < ccdHeight; i++) {
							for (int j = 0; j < ccdWidth; j++) {
								imageData[i][j]=ByteRoutines.makeDWordLE(in[position++], in[position++], in[position++], in[position++]);
							}
						}
						break;
					default:
        		        // An unsupported bit depth throws while the exposure is still marked in
        		        // progress. getSpectrometerExposure's finally block still ends it.
        		        throw new UnsupportedOperationException("Not implemented for "+ccdBitsPerPixel+" bits per pixel.");
				}
				lastExposure.setImageData(imageData);
				// getIntegrationTime returns seconds as a float, and the int cast truncates: 2.5 s
				// is stored as 2, and anything under one second is stored as 0. The locks it takes
				// are already held and are reentrant.
				lastExposure.setExposureTime((int)getIntegrationTime());
				// Listeners are called while this thread still holds the in and out locks, so a
				// device command from another thread waits until they return.
				fireExposureListenerNewSpectrometerExposure(lastExposure);
			}
		}
		// Type 0 is cached nowhere. An unknown type throws here, after the listeners have already
		// been told of the exposure.
		switch (lastExposure.getExposureType()) {
			case 0:
				break;
			case 1:
				lightExposure = lastExposure;
				logger.fine("Light exposure taken.");
				break;
			case 2:
				darkExposure = lastExposure;
				logger.fine("Dark exposure taken.");
				break;
			case 3:
				referenceExposure = lastExposure;
				logger.fine("Reference exposure taken.");
				break;
			default:
				throw new IOException(
				    "Spectrometer returned unknown exposure type: " +
				    lastExposure.getExposureType());
		}
		return lastExposure;
	}
	/**
	 *   This command transitions the instrument back to
	 *   an idle state, with the shutter state 0.
	 *@throws IOException if an I/O error occurs
	 *
	 */
	public void endExposure() throws IOException {
		synchronized (in) {
			synchronized (out) {
				out[6] = 0;
				process((byte) 0x0D, 7);
			}
		}
		// The flag is cleared only if process returns, so a failed end command leaves the exposure
		// marked in progress.
		exposureInProgress = false;
	}
	/**
	 *   This command transitions the instrument back to
	 *   an idle state. The shutterState determines the shutter state prior to
	 *   further exposures.
	 *@param shutterState   Shutter state after exposure.
	 *@throws IOException if an I/O error occurs
	 *
	 */
	public void endExposure(byte shutterState) throws IOException {
		synchronized (in) {
			synchronized (out) {
				out[6] = shutterState;
				process((byte) 0x0D, 7);
			}
		}
		// As in the other overload, the flag stays set if process throws.
		exposureInProgress = false;
	}
	/**
	 *   This command performs a reconstruction on the previously obtained exposure(s).
	 *@param type The type of reconstruction to perform.
	 *                          Values:
	 *                              1 = requires light and dark exposures.
	 *                              2 = requires a dark exposure.
	 *@return SpectrometerReconstruction reconstruction
	 *@throws IOException if an I/O error occurs
	 *@see SpectrometerReconstruction
	 */
	public SpectrometerReconstruction getReconstruction(byte type) throws IOException {
		// The checks below look only for null references; they do not check the exposures' times
		// or whether they are current.
		if (exposureInProgress) {
			throw new IllegalStateException("Cannot reconstruct while exposure in progress.");
		}
		switch (type) {
			case 1:
				if ((lightExposure == null) || (darkExposure == null)) {
					throw new IllegalStateException("Reconstruction requires light and dark exposures.");
				}
				break;
			case 2:
				if (darkExposure == null) {
					throw new IllegalStateException("Reconstruction requires dark exposure.");
				}
				break;
			default:
				throw new IllegalArgumentException("type " + type + " not recognized.");
		}
		synchronized (in) {
			synchronized (out) {
				// The type is the only payload byte, so the command length is 7.
				out[6] = type;
				process((byte) 0x0F, 7);
				// The algorithm and type are stored before the type check, so a mismatch still
				// leaves them changed in the shared reconstruction object.
				reconstruction.setAlgorithm(in[7]);
				byte responseType = in[8];
				reconstruction.setReconstructionType(responseType);
				if (reconstruction.getReconstructionType() != type) {
					throw new java.io.IOException("Mismatch between type of reconstruction requested and returned.");
				}
				reconstruction.setSaturated(in[9] == (byte) 1);
				// The count word gives the number of floats, each 4 bytes little-endian from
				// HEADER_LENGTH. For example, a count of 3 reads 12 bytes.
				int dataCount = ByteRoutines.makeWordLE(in[10], in[11]);
				float[] intensities = new float[dataCount];
				int position = HEADER_LENGTH;
				for (int j = 0; j < dataCount; j++) {
					intensities[j] =
					    Float.intBitsToFloat(ByteRoutines.
					    makeDWordLE(in[position], in[position + 1],
					    in[position + 2],
					    in[position + 3]));
					position += 4;
				}
				reconstruction.setIntensities(intensities);
			}
		}
		return reconstruction;
	}
	/**
	 *   Resets the spectrometer and waits a second afterwards.
	 *@throws IOException if an I/O error occurs
	 *
	 */
	public void reset() throws IOException {
		// Both locks are held during the one-second pause, so commands from other threads wait
		// until the reset has settled.
		synchronized (in) {
			synchronized (out) {
				System.out.println("Resetting. Please wait...");
				logger.severe("Resetting. Please wait...");
				process((byte) 0x1f);
				try { Thread.sleep(1000); }
				catch (InterruptedException x) {}
			}
		}
	}
	/**
	 *   Returns the type of reconstruction used by getSpectrum.
	 *@return  the reconstruction type
	 *@see SpectrometerReconstruction
	 */
	public byte getReconstructionType() {
		return reconstructionType;
	}
	/**
	 *   Sets the reconstruction type used by getSpectrum.
	 *   The reconstruction defaults to 1 (light and dark).
	 * @param reconstructionType the reconstruction type
	 * @see SpectrometerReconstruction
	 */
	public void setReconstructionType(byte reconstructionType) {
		// No checks are made here; getSpectrum throws IllegalArgumentException for any value other
		// than 1 or 2.
		this.reconstructionType = reconstructionType;
	}
	/**
	 * Takes the exposures needed for the current reconstruction type, performs the
	 * reconstruction and copies the resulting intensities into the spectrum.
	 * @param spectrum = Spectrum object to fill, or null to create a new one
	 * @throws IOException = signals that an I/O exception has occured.
	 * @return Spectrum = the filled spectrum
	 */
	public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
		// The flag is cleared on each call and set again only when an IOException passes through.
		timeoutOccurredFlag = false;
		try {
			// Type 2 needs only a dark exposure. Type 1 goes through getLightExposure, which may
			// take a dark exposure first.
			if (reconstructionType == 2) {
				getDarkExposure();
			}
			else if (reconstructionType == 1) {
				getLightExposure();
			}
			else { throw new IllegalArgumentException("Currently can only support a light and dark reconstruction."); }
			getReconstruction(reconstructionType);
			float[] intensities = reconstruction.getIntensities();
			// A given spectrum is reused and its array is replaced only when the length differs.
			// For example, 1024 intensities into a 1024-long array reuse it.
			if (spectrum == null) {
				spectrum = new Spectrum(new double[intensities.length], null);
			}
			else if (spectrum.getSpectrum().length != intensities.length) {
				spectrum.setSpectrum(new double[intensities.length]);
			}
			double[] pixels = spectrum.getSpectrum();
			for (int i = 0; i < intensities.length; i++) {
				pixels[i] = (double) intensities[i];
			}
		}
		catch (IOException exception) {
			// Only IOExceptions are examined; the IllegalStateException and
			// IllegalArgumentException thrown above pass through without setting the flag.
			timeoutOccurredFlag = determineWhetherTimeoutOccurred(exception);
			throw exception;
		};
		return spectrum;
	}
	/**
	 * Shortcut for getSpectrometerExposure (shutter 0, DARK)
	 * @throws IOException If the dark could not be taken
	 */
	public void getDarkExposure() throws IOException {
		// Shutter byte 0 with exposure type 2, the dark type.
		getSpectrometerExposure((byte) 0, (byte) 2);
	}
	/**
	 * Takes a light exposure. A new dark exposure is taken first if none
	 * exists or its exposure time does not match the integration time.
	 * @throws IOException
	 */
	public void getLightExposure() throws IOException {
		// Both sides are whole seconds. 2,500,000 µs gives 2 here, and a dark exposure taken at
		// 2.5 s was stored as 2, so no new dark exposure is taken. Any two times under one second
		// both give 0.
		if ((darkExposure == null) || darkExposure.getExposureTime() != this.integrationTime / 1000000) {
			getDarkExposure();
		}
		// Shutter byte 1 with exposure type 1, the light type.
		getSpectrometerExposure((byte) 1, (byte) 1);
	}
	public int getCcdWidth() {
		return ccdWidth;
	}
	public int getCcdHeight() {
		return ccdHeight;
	}
	public boolean isExposureInProgress() {
		return exposureInProgress;
	}
	public void setStrobeEnable(boolean laserOn) throws IOException {}
	/**
	 * The three calibration methods forward to the calibration feature; getCalibration returns
	 * that feature's object, which openSpectrometer reads dead columns from.
	 */
	public void readCalibrationFromSpectrometer() throws IOException {
		calibration.readCalibrationFromSpectrometer();
	}
	public void writeCalibrationToSpectrometer(MMSRamanCalibration c) throws IOException {
		calibration.writeCalibrationToSpectrometer(c);
	}
	public MMSRamanCalibration getCalibration() {
		return calibration.getCalibration();
	}
	/**
	 * The laser methods forward to laserProvider. getSpectrometerInfo and discoverLasers fill the
	 * provider through the setters here.
	 */
	public Laser getLaser(int laserIndex) {
		return laserProvider.getLaser(laserIndex);
	}
	public Laser[] getLasers() {
		return laserProvider.getLasers();
	}
	public void setLasers(Laser[] lasers) {
		laserProvider.setLasers(lasers);
	}
	public int getNumberOfEnabledLasers() {
		return laserProvider.getNumberOfEnabledLasers();
	}
	public void setLaserInfo(int laserIndex) throws IOException {
		laserProvider.setLaserInfo(laserIndex);
	}
	public void getLaserInfo(int laserIndex) throws IOException {
		laserProvider.getLaserInfo(laserIndex);
	}
	public int getNumberOfSupportedLasers() {
		return laserProvider.getNumberOfSupportedLasers();
	}
	public void setNumberOfSupportedLasers(int numberOfSupportedLasers) {
		laserProvider.setNumberOfSupportedLasers(numberOfSupportedLasers);
	}
	public void setDefaultLaser(int defaultLaser) {
		laserProvider.setDefaultLaser(defaultLaser);
	}
	public int getDefaultLaser() {
		return laserProvider.getDefaultLaser();
	}
	public boolean isLaserTemperatureRegulation() {
		return laserProvider.isLaserTemperatureRegulation();
	}
	public void setLaserTemperatureRegulation(boolean laserTemperatureRegulation) {
		laserProvider.setLaserTemperatureRegulation(laserTemperatureRegulation);
	}
	public void getLaserTemperatureInfo() {
		laserProvider.getLaserTemperatureInfo();
	}
	public void setLaserTemperatureInfo() {
		laserProvider.setLaserTemperatureInfo();
	}
	public int getMinimumLaserSetpoint() {
		return laserProvider.getMinimumLaserSetpoint();
	}
	public void setMinimumLaserSetpoint(int minimumLaserSetpoint) {
		laserProvider.setMinimumLaserSetpoint(minimumLaserSetpoint);
	}
	public int getMaximumLaserSetpoint() {
		return laserProvider.getMaximumLaserSetpoint();
	}
	public void setMaximumLaserSetpoint(int maximumLaserSetpoint) {
		laserProvider.setMaximumLaserSetpoint(maximumLaserSetpoint);
	}
	public void setLaserPowerInfo(int power) {
		laserProvider.setLaserPowerInfo(power);
	}
	public int getLaserPowerInfo() {
		return laserProvider.getLaserPowerInfo();
	}
	public boolean isLaserPowerRegulation() {
		return laserProvider.isLaserPowerRegulation();
	}
	public void setLaserPowerRegulation(boolean laserPowerRegulation) {
		laserProvider.setLaserPowerRegulation(laserPowerRegulation);
	}
	public int getMinimumLaserPowerSetpoint() {
		return laserProvider.getMinimumLaserPowerSetpoint();
	}
	public void setMinimumLaserPowerSetpoint(int minimumLaserPowerSetpoint) {
		laserProvider.setMinimumLaserPowerSetpoint(minimumLaserPowerSetpoint);
	}
	public int getMaximumLaserPowerSetpoint() {
		return laserProvider.getMaximumLaserPowerSetpoint();
	}
	public void setMaximumLaserPowerSetpoint(int maximumLaserPowerSetpoint) {
		laserProvider.setMaximumLaserPowerSetpoint(maximumLaserPowerSetpoint);
	}
	/**
	 * The CCD temperature methods forward to ccdTemperature. isTemperatureRegulation returns the
	 * feature's flag, not the temperatureRegulation field that getGUIFeatures tests.
	 */
	public void getCCDTemperatureInfo() throws IOException {
		ccdTemperature.getCCDTemperatureInfo();
	}
	public void setCCDTemperatureInfo(boolean coolerOn, float setpoint) throws IOException {
		ccdTemperature.setCCDTemperatureInfo(coolerOn, setpoint);
	}
	public boolean isTemperatureRegulation() {
		return ccdTemperature.isTemperatureRegulation();
	}
	public void setTemperatureRegulation(boolean temperatureRegulation) {
		ccdTemperature.setTemperatureRegulation(temperatureRegulation);
	}
	public float getCCDSetpoint() {
		return ccdTemperature.getCCDSetpoint();
	}
	public void setCCDSetpoint(float ccdSetpoint) {
		ccdTemperature.setCCDSetpoint(ccdSetpoint);
	}
	public int getMinimumCCDSetpoint() {
		return ccdTemperature.getMinimumCCDSetpoint();
	}
	/**
	 * getSpectrometerInfo stores the device's CCD setpoint range through this setter and
	 * setMaximumCCDSetpoint.
	 */
	public void setMinimumCCDSetpoint(int minimumCCDSetpoint) {
		ccdTemperature.setMinimumCCDSetpoint(minimumCCDSetpoint);
	}
	public int getMaximumCCDSetpoint() {
		return ccdTemperature.getMaximumCCDSetpoint();
	}
	public void setMaximumCCDSetpoint(int maximumCCDSetpoint) {
		ccdTemperature.setMaximumCCDSetpoint(maximumCCDSetpoint);
	}
	public float getThermistor() {
		return ccdTemperature.getThermistor();
	}
	public boolean isThermFault() {
		return ccdTemperature.isThermFault();
	}
	public boolean isTempLock() {
		return ccdTemperature.isTempLock();
	}
	/**
	 * The shutter methods forward to ccdShutter.
	 */
	public byte getShutterState() {
		return ccdShutter.getShutterState();
	}
	public boolean isShutterOpen() {
		return ccdShutter.isShutterOpen();
	}
	public void openShutter() throws IOException {
		ccdShutter.openShutter();
	}
	public void closeShutter() throws IOException {
		ccdShutter.closeShutter();
	}
	/**
	 * The wavelength calibration methods forward to the MMSRaman-specific implementation created
	 * in initFeatures.
	 */
	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
		return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
	}
	public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
		wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
	}
	public Coefficients[] getWavelengthCalibrationCoefficients() {
		return wavelength.getWavelengthCalibrationCoefficients();
	}
	public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
		wavelength.setWavelengthCalibrationCoefficients(coefficients);
	}
	public double[] getWavelengths(int channelIndex) {
		return wavelength.getWavelengths(channelIndex);
	}
	public void setWavelengths(double[] wl, int index) {
		wavelength.setWavelengths(wl, index);
	}
	/**
	 * The three update methods pass the file and its size to the firmware feature.
	 */
	public void updateFX2(File firmwareFile, long fileSize) throws IOException {
		firmware.updateFX2(firmwareFile, fileSize);
	}
	public void updateDSP(File firmwareFile, long fileSize) throws IOException {
		firmware.updateDSP(firmwareFile, fileSize);
	}
	public void updateFPGA(File firmwareFile, long fileSize) throws IOException {
		firmware.updateFPGA(firmwareFile, fileSize);
	}
	public String getFirmwareVersion() throws IOException {
		return firmware.getFirmwareVersion();
	}
	/**
	 * getSpectrometerInfo calls these version setters, so the getters return what the device
	 * reported when it was opened.
	 */
	public void setDSPFirmwareVersion(String dspFirmwareVersion) {
		firmware.setDSPFirmwareVersion(dspFirmwareVersion);
	}
	public String getDSPFirmwareVersion() {
		return firmware.getDSPFirmwareVersion();
	}
	public void setFPGAFirmwareVersion(String fpgaFirmwareVersion) {
		firmware.setFPGAFirmwareVersion(fpgaFirmwareVersion);
	}
	public String getFPGAFirmwareVersion() {
		return firmware.getFPGAFirmwareVersion();
	}
	public void setUSBFirmwareVersion(String usbFirmwareVersion) {
		firmware.setUSBFirmwareVersion(usbFirmwareVersion);
	}
	public String getUSBFirmwareVersion() {
		return firmware.getUSBFirmwareVersion();
	}
	/**
	 * Returns this same object.
	 */
	public MMSRaman getSpectrometer() {
		return this;
	}
	/**
	 * Forwards to the MMSRaman-specific clock implementation.
	 */
	public void setMasterClock(int masterClockFrequency) throws IOException {
		masterClockRate.setMasterClock(masterClockFrequency);
	}
	/**
	 * The status object is created without the usb interface, unlike the other features.
	 */
	public String[] getLEDFlashCodes() {
		return status.getLEDFlashCodes();
	}
	/**
	 * Reads only cached fields and feature getters and sends no device command, so it shows the
	 * values from the last getSpectrometerInfo. The exposure limits are printed in microseconds.
	 */
	public String toString() {
		String s = "\nSpectrometer Information";
		s += "\n\tCCD Pixel Width: " + ccdWidth;
		s += "\n\tCCD Pixel Height: " + ccdHeight;
		s += "\n\tCCD Bits per Pixel: " + ccdBitsPerPixel;
		s += "\n\tCCD Type: " + ccdType;
		s += "\n\tShutter support: " + shutterSupport;
		s += "\n\tMinimum exposure time: " + integrationTimeMinimum;
		s += "\n\tMaximum exposure time: " + integrationTimeMaximum;
		s += "\n\tCalibration support: " + calibrationSupport;
		s += "\n\tSpectra Reconstruction support: " + spectraReconstruction;
		s += "\n\tCCD Temperature Regulation: " + temperatureRegulation;
		s += "\n\tMinimum CCD Setpoint: " + getMinimumCCDSetpoint();
		s += "\n\tMaximum CCD Setpoint: " + getMaximumCCDSetpoint();
		s += "\n\tNumber of supported lasers: " + getNumberOfSupportedLasers();
		s += "\n\tLaser Temperature Regulation supported: " + isLaserTemperatureRegulation();
		s += "\n\tMinimum Laser Setpoint: " + getMinimumLaserSetpoint();
		s += "\n\tMaximum Laser Setpoint: " + getMaximumLaserSetpoint();
		s += "\n\tLaser Power Regulation supported: " + isLaserPowerRegulation();
		s += "\n\tMinimum Laser Power Setpoint: " + getMinimumLaserPowerSetpoint();
		s += "\n\tMaximum Laser Power Setpoint: " + getMaximumLaserPowerSetpoint();
		s += "\n\tDSP Firmware: " + firmware.getDSPFirmwareVersion();
		s += "\n\tFPGA Firmware: " + firmware.getFPGAFirmwareVersion();
		s += "\n\tUSB Firmware: " + firmware.getUSBFirmwareVersion();
		s += "\n\tNumber of General I/O Lines: " + numberGeneralIOLines;
		s += "\n\tNumber of Accessory I/O Lines: " + numberAccessoryIOLines;
		s += "\n\tA/D Clock Frequency: " + adClockFrequency;
		s += "\n\tPixel Binning Mode: " + pixelBinningMode + ": " + strPixelBinningMode;
		return s;
	}
	/**
	 * Builds a new Configuration from this spectrometer on every call.
	 */
	public Configuration getConfiguration() throws IOException {
		return new Configuration(this);
	}
	public synchronized void addExposureListener(ExposureListener el) {
		// The list is created on the first add. The same listener can be added twice and will then
		// be called twice.
		if (exposureListenerList == null) { exposureListenerList = new ArrayList(); }
		exposureListenerList.add(el);
	}
	public synchronized void removeExposureListener(ExposureListener el) {
		// Removes one occurrence of the listener; if the list was never created, nothing happens.
		if (exposureListenerList != null) { exposureListenerList.remove(el); }
	}
	/**
	 * The list is copied under the lock and the copy is walked, so listeners may add or remove
	 * listeners while they are being called.
	 */
	private void fireExposureListenerNewSpectrometerExposure(SpectrometerExposure se) {
		ArrayList v;
		synchronized (this) { //only hold the lock as long as we need it
			if (exposureListenerList == null) { return; }
			v = (ArrayList) exposureListenerList.clone();
		}
		; // don't call the listeners holding the lock!
		// The cast to RamanExposure holds in this class because lastExposure is only ever assigned
		// a RamanExposure, in startExposure.
		for (int i = 0; i < v.size(); i++) { ((ExposureListener) v.get(i)).newRamanExposure((RamanExposure) se); }
	}
	/**
	 * Returns null until the first startExposure.
	 */
	public SpectrometerExposure getLastExposure() {
		return lastExposure;
	}
	// Dummy methods
	public boolean has1DMode() {
		// These mode methods report a fixed two-dimensional mode, and the two setters ignore their
		// index.
		return false;
	}
	public void set2DMode(int index) {}
	public void set1DMode(int index) {}
	public boolean is2DMode() {
		return true;
	}
	public boolean is1DMode() {
		return false;
	}

	/**
	 *  Returns the Spectrometer's integration time value.
	 *
	 * @return    int value of the spectrometer's integration time.
	 */
	public int get2DintegrationTime() {
		// Returns the cached microsecond value without asking the device.
		return integrationTime;
	}

	/**
	 *  Adds a listener to be notified of integration time changes.
	 *
	 */
	public void addIntegrationTimeChangeListener(IntegrationTimeChangeListener l) {
		// Vector methods are synchronized, so adding and removing need no extra lock; duplicates
		// are kept.
		integrationTimeChangeListeners.add(l);
	}

	/**
	 *  Removes a listener from being notified of integration time changes.
	 *
	 */
	public void removeIntegrationTimeChangeListener(IntegrationTimeChangeListener l) {
		integrationTimeChangeListeners.remove(l);
	}

	/**
	 *  Notifies the listeners that the integration time has changed.
	 *
	 */
	public void fireIntegrationTimeChanged(int newMicrosecondIntegrationTime) {
		// A snapshot array is taken first, so a listener that adds or removes listeners does not
		// disturb this loop. The value is passed through unchanged.
		IntegrationTimeChangeListener[] l = (IntegrationTimeChangeListener[]) integrationTimeChangeListeners.toArray(new IntegrationTimeChangeListener[integrationTimeChangeListeners.size()]);
		for (int i = 0; i < l.length; i++) {
			l[i].integrationTimeChanged(newMicrosecondIntegrationTime);
		}
	}
	/**
	 * Each line pairs a member name with its JVM type descriptor. "<init>" names a constructor,
	 * and "(BB)V", for example, means two byte arguments and a void return.
	 */
	private static String __extern__ =
	    "__extern__\n" +
	    "<init>,()V\n" +
	    "<init>,(I)V\n" +
	    "openSpectrometer,(I)V\n" +
	    "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
	    "getSerialNumber,()Ljava/lang/String;\n" +
	    "getModelNumber,()Ljava/lang/String;\n" +
	    "getSpectrometerInfo,()V\n" +
	    "getIntegrationTime,()F\n" +
	    "setIntegrationTime,(I)V\n" +
	    "getSpectrometerExposure,(BB)Lcom/ralvadex/omnidriver/spectra/SpectrometerExposure;\n" +
	    "startExposure,(BB)V\n" +
	    "queryExposure,()Z\n" +
	    "getExposure,()Lcom/ralvadex/omnidriver/spectra/SpectrometerExposure;\n" +
	    "endExposure,()V\n" +
	    "endExposure,(B)V\n" +
	    "getReconstruction,(B)Lcom/ralvadex/omnidriver/spectra/SpectrometerReconstruction;\n" +
	    "reset,()V\n" +
	    "getReconstructionType,()B\n" +
	    "setReconstructionType,(B)V\n" +
	    "getSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n" +
	    "getDarkExposure,()V\n" +
	    "getLightExposure,()V\n" +
	    "getCcdWidth,()I\n" +
	    "getCcdHeight,()I\n" +
	    "isExposureInProgress,()Z\n" +
	    "setStrobeEnable,(Z)V\n" +
	    "readCalibrationFromSpectrometer,()V\n" +
	    "writeCalibrationToSpectrometer,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;)V\n" +
	    "getCalibration,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;\n" +
	    "getLaser,(I)Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\n" +
	    "getLasers,()[Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\n" +
	    "setLasers,([Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;)V\n" +
	    "getNumberOfEnabledLasers,()I\n" +
	    "setLaserInfo,(I)V\n" +
	    "getLaserInfo,(I)V\n" +
	    "getNumberOfSupportedLasers,()I\n" +
	    "setNumberOfSupportedLasers,(I)V\n" +
	    "setDefaultLaser,(I)V\n" +
	    "getDefaultLaser,()I\n" +
	    "isLaserTemperatureRegulation,()Z\n" +
	    "setLaserTemperatureRegulation,(Z)V\n" +
	    "getLaserTemperatureInfo,()V\n" +
	    "setLaserTemperatureInfo,()V\n" +
	    "getMinimumLaserSetpoint,()I\n" +
	    "setMinimumLaserSetpoint,(I)V\n" +
	    "getMaximumLaserSetpoint,()I\n" +
	    "setMaximumLaserSetpoint,(I)V\n" +
	    "setLaserPowerInfo,(I)V\n" +
	    "getLaserPowerInfo,()I\n" +
	    "isLaserPowerRegulation,()Z\n" +
	    "setLaserPowerRegulation,(Z)V\n" +
	    "getMinimumLaserPowerSetpoint,()I\n" +
	    "setMinimumLaserPowerSetpoint,(I)V\n" +
	    "getMaximumLaserPowerSetpoint,()I\n" +
	    "setMaximumLaserPowerSetpoint,(I)V\n" +
	    "getCCDTemperatureInfo,()V\n" +
	    "setCCDTemperatureInfo,(ZF)V\n" +
	    "isTemperatureRegulation,()Z\n" +
	    "setTemperatureRegulation,(Z)V\n" +
	    "getCCDSetpoint,()F\n" +
	    "setCCDSetpoint,(F)V\n" +
	    "getMinimumCCDSetpoint,()I\n" +
	    "setMinimumCCDSetpoint,(I)V\n" +
	    "getMaximumCCDSetpoint,()I\n" +
	    "setMaximumCCDSetpoint,(I)V\n" +
	    "getThermistor,()F\n" +
	    "isThermFault,()Z\n" +
	    "isTempLock,()Z\n" +
	    "getShutterState,()B\n" +
	    "isShutterOpen,()Z\n" +
	    "openShutter,()V\n" +
	    "closeShutter,()V\n" +
	    "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	    "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	    "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	    "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	    "getWavelengths,(I)[D\n" +
	    "setWavelengths,([DI)V\n" +
	    "updateFX2,(Ljava/io/File;J)V\n" +
	    "updateDSP,(Ljava/io/File;J)V\n" +
	    "updateFPGA,(Ljava/io/File;J)V\n" +
	    "getFirmwareVersion,()Ljava/lang/String;\n" +
	    "setDSPFirmwareVersion,(Ljava/lang/String;)V\n" +
	    "getDSPFirmwareVersion,()Ljava/lang/String;\n" +
	    "setFPGAFirmwareVersion,(Ljava/lang/String;)V\n" +
	    "getFPGAFirmwareVersion,()Ljava/lang/String;\n" +
	    "setUSBFirmwareVersion,(Ljava/lang/String;)V\n" +
	    "getUSBFirmwareVersion,()Ljava/lang/String;\n" +
	    "getSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;\n" +
	    "setMasterClock,(I)V\n" +
	    "getLEDFlashCodes,()[Ljava/lang/String;\n" +
	    "toString,()Ljava/lang/String;\n" +
	    "getConfiguration,()Lcom/ralvadex/omnidriver/spectrometer/Configuration;\n" +
	    "addExposureListener,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/features/exposureimage/ExposureListener;)V\n" +
	    "removeExposureListener,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/features/exposureimage/ExposureListener;)V\n" +
	    "getLastExposure,()Lcom/ralvadex/omnidriver/spectra/SpectrometerExposure;\n" +
	    "has1DMode,()Z\n" +
	    "set2DMode,(I)V\n" +
	    "set1DMode,(I)V\n" +
	    "is2DMode,()Z\n" +
	    "is1DMode,()Z\n" +
	    "get2DintegrationTime,()I\n" +
	    "addIntegrationTimeChangeListener,(Lcom/ralvadex/omnidriver/interfaces/IntegrationTimeChangeListener;)V\n" +
	    "removeIntegrationTimeChangeListener,(Lcom/ralvadex/omnidriver/interfaces/IntegrationTimeChangeListener;)V\n" +
	    "fireIntegrationTimeChanged,(I)V\n";
}
