package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigure;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThreshold;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricWrapper;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.version.Version;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Detector;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerAssembly;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.sts.STSBench;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Index-based interface to all attached spectrometers: each index names one SpectrometerAssembly
 * of spectrometerAssemblyCollection, in the order openAllSpectrometers (or
 * WrapperExtensions.openRemoteSpectrometer) added them. An index outside the collection throws
 * IndexOutOfBoundsException.
 * <p>
 * Calls that talk to a device do not throw its IOException: they clear lastException on entry,
 * leave the exception there on failure and return an error value. Factory operations need a
 * licence key (insertKey); privilege level 0 is the highest.
 */
public class Wrapper {

	/** Privilege level while no valid key is inserted. */
	static final int NO_PRIVILEGE = -1;

	private static final String API_VERSION = "1.0";

	ArrayList<SpectrometerAssembly> spectrometerAssemblyCollection = new ArrayList<SpectrometerAssembly>();

	/** The failure of the last call that reports one; null when it succeeded. */
	Exception lastException = null;

	boolean keyIsInserted = false;

	int privilegeLevel = NO_PRIVILEGE;

	/** When set, spectra skip the spectral processing (averaging, corrections, smoothing). */
	boolean rawSpectrumMode = false;

	private WrapperExtensions wrapperExtensions = null;

	public String getApiVersion() {
		return API_VERSION;
	}

	/**
	 * Created on first request; it works on this wrapper's state.
	 */
	public WrapperExtensions getWrapperExtensions() {
		if (wrapperExtensions == null) {
			wrapperExtensions = new WrapperExtensions();
			wrapperExtensions.setWrapper(this);
		}
		return wrapperExtensions;
	}

	// ================= Licence key ======================

	/**
	 * No key is issued with this source, so every key, and null, is refused: the key is taken
	 * out and the reason left in lastException.
	 */
	public void insertKey(String key) {
		keyIsInserted = false;
		privilegeLevel = NO_PRIVILEGE;
		lastException = new Exception("invalid key");
	}

	/** @return the failure of the last call that reports one; null when it succeeded */
	public Exception getLastException() {
		return lastException;
	}

	// ================= Opening and closing ======================

	/**
	 * Opens every attached spectrometer of a known model and adds it to the collection.
	 *
	 * @return the number of spectrometers in the collection; 0 when opening failed, with the
	 *         cause in lastException
	 */
	public int openAllSpectrometers() {
		lastException = null;
		int before = spectrometerAssemblyCollection.size();
		Spectrometer[] spectrometers = null;
		try {
			spectrometers = SpectrometerFactory.getAllSpectrometers();
			for (int i = 0; i < spectrometers.length; i++) {
				spectrometerAssemblyCollection.add(new SpectrometerAssembly(spectrometers[i]));
			}
			return spectrometerAssemblyCollection.size();
		} catch (Exception exception) {
			lastException = exception;
			// The spectrometers found by this call are taken out of the collection and closed.
			for (int i = 0; spectrometers != null && i < spectrometers.length; i++) {
				try {
					spectrometers[i].closeSpectrometer();
				} catch (Exception closeException) {
				}
			}
			while (spectrometerAssemblyCollection.size() > before) {
				spectrometerAssemblyCollection.remove(spectrometerAssemblyCollection.size() - 1);
			}
			return 0;
		}
	}

	/** Closes every spectrometer and empties the collection. */
	public void closeAllSpectrometers() {
		for (SpectrometerAssembly assembly : spectrometerAssemblyCollection) {
			assembly.closeSpectrometer();
		}
		spectrometerAssemblyCollection.clear();
	}

	private SpectrometerAssembly getAssembly(int spectrometerIndex) {
		return spectrometerAssemblyCollection.get(spectrometerIndex);
	}

	private Spectrometer getSpectrometer(int spectrometerIndex) {
		return getAssembly(spectrometerIndex).getSpectrometer();
	}

	private Object getFeature(int spectrometerIndex, Class<?> featureClass) {
		return getSpectrometer(spectrometerIndex).getFeatureController(featureClass);
	}

	// ================= Identity ======================

	public String getName(int spectrometerIndex) {
		return getSpectrometer(spectrometerIndex).getName();
	}

	/** @return the serial number; null when it cannot be read */
	public String getSerialNumber(int spectrometerIndex) {
		lastException = null;
		try {
			return getSpectrometer(spectrometerIndex).getSerialNumber();
		} catch (Exception exception) {
			lastException = exception;
			return null;
		}
	}

	/** @return the version number of the firmware string (its last word); null when unreadable */
	public String getFirmwareVersion(int spectrometerIndex) {
		String[] words = firmwareWords(spectrometerIndex);
		return (words == null) ? null : words[words.length - 1];
	}

	/** @return the model of the firmware string (the words before the version); null when unreadable */
	public String getFirmwareModel(int spectrometerIndex) {
		String[] words = firmwareWords(spectrometerIndex);
		if (words == null) {
			return null;
		}
		return String.join(" ", java.util.Arrays.copyOf(words, words.length - 1));
	}

	private String[] firmwareWords(int spectrometerIndex) {
		lastException = null;
		try {
			return getSpectrometer(spectrometerIndex).getFirmwareVersion().trim().split(" ");
		} catch (Exception exception) {
			lastException = exception;
			return null;
		}
	}

	public int getNumberOfPixels(int spectrometerIndex) {
		return getSpectrometer(spectrometerIndex).getNumberOfPixels();
	}

	// ================= Acquisition settings ======================

	public int getMinimumIntegrationTime(int spectrometerIndex) {
		return getSpectrometer(spectrometerIndex).getIntegrationTimeMinimum();
	}

	public int getMaximumIntegrationTime(int spectrometerIndex) {
		return getSpectrometer(spectrometerIndex).getIntegrationTimeMaximum();
	}

	public int getIntegrationStepIncrement(int spectrometerIndex) {
		return getSpectrometer(spectrometerIndex).getIntegrationTimeIncrement();
	}

	/** @return the integration time the spectrometer last accepted, in microseconds */
	public int getIntegrationTime(int spectrometerIndex) {
		return getSpectrometer(spectrometerIndex).getActualIntegrationTime();
	}

	/**
	 * Sends the time at once (the spectrometer clamps and rounds it) and gives the accepted value
	 * to the spectral processor of channel 0.
	 */
	public void setIntegrationTime(int spectrometerIndex, int usec) {
		lastException = null;
		SpectrometerAssembly assembly = getAssembly(spectrometerIndex);
		try {
			assembly.getSpectrometer().setIntegrationTime(usec);
			assembly.getSpectralProcessor(0).setIntegrationTime(assembly.getSpectrometer().getActualIntegrationTime());
		} catch (IOException exception) {
			lastException = exception;
		}
	}

	/** Any nonzero value turns the correction on. */
	public void setCorrectForElectricalDark(int spectrometerIndex, int on1off0) {
		getAssembly(spectrometerIndex).getSpectralProcessor(0).setCorrectForElectricalDark(on1off0 != 0);
	}

	/**
	 * @return the mode last set through the spectrometer's hardware trigger, else the one its
	 *         status reports; -1 when it cannot be read
	 */
	public int getExternalTriggerMode(int spectrometerIndex) {
		lastException = null;
		HardwareTrigger trigger = (HardwareTrigger) getFeature(spectrometerIndex, HardwareTrigger.class);
		if (trigger != null && trigger.getExternalTriggerMode() != null) {
			return trigger.getExternalTriggerMode().intValue();
		}
		try {
			return ((USBSpectrometer) getSpectrometer(spectrometerIndex)).getStatus().externalTriggerMode;
		} catch (IOException exception) {
			lastException = exception;
			return -1;
		}
	}

	/** Sets the mode through the spectrometer's hardware trigger, else by the trigger command. */
	public void setExternalTriggerMode(int spectrometerIndex, int mode) {
		lastException = null;
		HardwareTrigger trigger = (HardwareTrigger) getFeature(spectrometerIndex, HardwareTrigger.class);
		try {
			if (trigger != null) {
				trigger.setExternalTriggerMode(mode);
			} else {
				((USBSpectrometer) getSpectrometer(spectrometerIndex)).setExternalTriggerMode(mode);
			}
		} catch (IOException exception) {
			lastException = exception;
		}
	}

	/** Any nonzero value turns the strobe on. */
	public void setStrobeEnable(int spectrometerIndex, int on1off0) {
		lastException = null;
		try {
			getSpectrometer(spectrometerIndex).setStrobeEnable(on1off0 != 0);
		} catch (IOException exception) {
			lastException = exception;
		}
	}

	// ================= Spectra ======================

	/**
	 * Acquires a spectrum of channel 0 into the assembly's buffer and marks it valid (and
	 * saturated or not). On failure the buffer keeps its old values and is marked invalid.
	 */
	public double[] getSpectrum(int spectrometerIndex) {
		lastException = null;
		SpectrometerAssembly assembly = getAssembly(spectrometerIndex);
		Spectrum spectrum = assembly.getSpectrumBuffer(0);
		try {
			if (rawSpectrumMode) {
				spectrum = assembly.getChannel(0).getSpectrum(spectrum);
			} else {
				spectrum = assembly.getSpectralProcessor(0).getSpectrum(spectrum);
			}
			assembly.setSpectrumValidity(0, true);
			assembly.setSaturationState(0, spectrum.isSaturated());
		} catch (IOException exception) {
			lastException = exception;
			assembly.setSpectrumValidity(0, false);
		}
		return spectrum.getSpectrum();
	}

	public double[] getWavelengths(int spectrometerIndex) {
		return getAssembly(spectrometerIndex).getChannel(0).getAllWavelengths();
	}

	// ================= EEPROM coefficients ======================

	/**
	 * Reads the coefficients of channel 0 from the device.
	 *
	 * @return the channel's coefficients; null when they cannot be read
	 */
	public Coefficients getCalibrationCoefficientsFromEEProm(int spectrometerIndex) {
		lastException = null;
		SpectrometerChannel channel = getAssembly(spectrometerIndex).getChannel(0);
		try {
			channel.getCoefficientsFromSpectrometer();
			return channel.getCoefficients();
		} catch (IOException exception) {
			lastException = exception;
			return null;
		}
	}

	/**
	 * Writes the chosen groups of coefficients into the device's info slots (1 to 4 wavelength,
	 * 5 stray light, 6 to 13 nonlinearity and 14 its order) and makes them channel 0's. Needs an
	 * inserted key.
	 *
	 * @return true when every chosen group was written
	 */
	public boolean setCalibrationCoefficientsIntoEEProm(int spectrometerIndex, Coefficients coefficients,
			boolean writeWavelength, boolean writeStrayLight, boolean writeNonlinearity) {
		lastException = null;
		if (!keyIsInserted) {
			lastException = new Exception("key not inserted");
			return false;
		}
		SpectrometerChannel channel = getAssembly(spectrometerIndex).getChannel(0);
		Spectrometer spectrometer = channel.getSpectrometer();
		try {
			channel.setCoefficients(coefficients);
			if (writeWavelength) {
				channel.setCoefficients();
			}
			if (writeStrayLight) {
				spectrometer.setInfo(5, Double.toString(coefficients.getStrayLight()));
			}
			if (writeNonlinearity) {
				double[] nl = { coefficients.getNlCoef0(), coefficients.getNlCoef1(), coefficients.getNlCoef2(),
						coefficients.getNlCoef3(), coefficients.getNlCoef4(), coefficients.getNlCoef5(),
						coefficients.getNlCoef6(), coefficients.getNlCoef7() };
				for (int i = 0; i < nl.length; i++) {
					spectrometer.setInfo(6 + i, Double.toString(nl[i]));
				}
				spectrometer.setInfo(14, Integer.toString(coefficients.getNlOrder()));
			}
			return true;
		} catch (IOException exception) {
			lastException = exception;
			return false;
		}
	}

	// ================= STS bench and detector ======================

	/**
	 * @return the configuration of an STS (its bench is an STSBench); null for other
	 *         spectrometers, and when it cannot be read, with the cause in lastException
	 */
	private Configuration getSTSConfiguration(int spectrometerIndex) {
		lastException = null;
		Configuration configuration;
		try {
			configuration = getSpectrometer(spectrometerIndex).getConfiguration();
		} catch (IOException exception) {
			lastException = exception;
			return null;
		}
		if (configuration == null || !(configuration.getBench() instanceof STSBench)) {
			return null;
		}
		return configuration;
	}

	/** @return the bench of an STS as read when it was opened; null for other spectrometers */
	public STSBench getSTSBench(int spectrometerIndex) {
		Configuration configuration = getSTSConfiguration(spectrometerIndex);
		return (configuration == null) ? null : (STSBench) configuration.getBench();
	}

	/** @return detector 0 (an STS has one) as read when it was opened; null otherwise */
	public Detector getDetector(int spectrometerIndex, int detectorIndex) {
		Configuration configuration = getSTSConfiguration(spectrometerIndex);
		if (configuration == null || detectorIndex != 0) {
			return null;
		}
		return configuration.getDetector();
	}

	/**
	 * Writes the bench and detector of an STS, with the changes made to them, back into the
	 * device. Needs an inserted key.
	 *
	 * @return true when saved
	 */
	public boolean saveSTSConfiguration(int spectrometerIndex) {
		lastException = null;
		if (!keyIsInserted) {
			lastException = new Exception("key not inserted");
			return false;
		}
		Configuration configuration = getSTSConfiguration(spectrometerIndex);
		if (configuration == null) {
			if (lastException == null) {
				lastException = new Exception("not an STS spectrometer");
			}
			return false;
		}
		try {
			configuration.setConfigurationToSpectrometer();
			return true;
		} catch (IOException exception) {
			lastException = exception;
			return false;
		}
	}

	// ================= Features ======================
	// Each pair looks the feature up among those the spectrometer created; the getter returns
	// null when it has none.

	public boolean isFeatureSupportedVersion(int spectrometerIndex) {
		return getFeatureControllerVersion(spectrometerIndex) != null;
	}

	public Version getFeatureControllerVersion(int spectrometerIndex) {
		return (Version) getFeature(spectrometerIndex, Version.class);
	}

	public boolean isFeatureSupportedBoardTemperature(int spectrometerIndex) {
		return getFeatureControllerBoardTemperature(spectrometerIndex) != null;
	}

	public BoardTemperature getFeatureControllerBoardTemperature(int spectrometerIndex) {
		return (BoardTemperature) getFeature(spectrometerIndex, BoardTemperature.class);
	}

	public boolean isFeatureSupportedNetworkConfigure(int spectrometerIndex) {
		return getFeatureControllerNetworkConfigure(spectrometerIndex) != null;
	}

	public NetworkConfigure getFeatureControllerNetworkConfigure(int spectrometerIndex) {
		return (NetworkConfigure) getFeature(spectrometerIndex, NetworkConfigure.class);
	}

	public boolean isFeatureSupportedDataBuffer(int spectrometerIndex) {
		return getFeatureControllerDataBuffer(spectrometerIndex) != null;
	}

	public DataBuffer getFeatureControllerDataBuffer(int spectrometerIndex) {
		return (DataBuffer) getFeature(spectrometerIndex, DataBuffer.class);
	}

	public boolean isFeatureSupportedGPIO(int spectrometerIndex) {
		return getFeatureControllerGPIO(spectrometerIndex) != null;
	}

	public GPIO getFeatureControllerGPIO(int spectrometerIndex) {
		return (GPIO) getFeature(spectrometerIndex, GPIO.class);
	}

	public boolean isFeatureSupported_UV_VIS_LightSource(int spectrometerIndex) {
		return getFeatureController_UV_VIS_LightSource(spectrometerIndex) != null;
	}

	/** @return the spectrometer's UV/VIS light source, else the first plug-in that is one; or null */
	public UV_VIS_LightSource getFeatureController_UV_VIS_LightSource(int spectrometerIndex) {
		lastException = null;
		Object feature = getFeature(spectrometerIndex, UV_VIS_LightSource.class);
		PlugInProviderImpl pluginProvider = (PlugInProviderImpl) getFeature(spectrometerIndex, PlugInProviderImpl.class);
		try {
			for (int i = 0; feature == null && pluginProvider != null && i < pluginProvider.getPlugIns().length; i++) {
				if (pluginProvider.getPlugIns()[i] instanceof UV_VIS_LightSource) {
					feature = pluginProvider.getPlugIns()[i];
				}
			}
		} catch (IOException exception) {
			lastException = exception;
		}
		return (UV_VIS_LightSource) feature;
	}

	public boolean isFeatureSupportedI2CBus(int spectrometerIndex) {
		return getFeatureControllerI2CBus(spectrometerIndex) != null;
	}

	/** @return the bus to hand to WrapperExtensions.getI2CBytes and setI2CBytes; null when none */
	public I2CBus getFeatureControllerI2CBus(int spectrometerIndex) {
		return (I2CBus) getFeature(spectrometerIndex, I2CBus.class);
	}

	public boolean isFeatureSupportedContinuousStrobe(int spectrometerIndex) {
		return getFeature(spectrometerIndex, ContinuousStrobe.class) != null;
	}

	public boolean isFeatureSupportedSingleStrobe(int spectrometerIndex) {
		return getFeature(spectrometerIndex, SingleStrobe.class) != null;
	}

	public boolean isFeatureSupportedSaturationThreshold(int spectrometerIndex) {
		return getFeatureControllerSaturationThreshold(spectrometerIndex) != null;
	}

	public SaturationThreshold getFeatureControllerSaturationThreshold(int spectrometerIndex) {
		return (SaturationThreshold) getFeature(spectrometerIndex, SaturationThreshold.class);
	}

	public boolean isFeatureSupportedThermoElectric(int spectrometerIndex) {
		return getFeature(spectrometerIndex, ThermoElectric.class) != null;
	}

	/** @return the thermo-electric feature in its API form; null when the spectrometer has none */
	public ThermoElectricWrapper getFeatureControllerThermoElectric(int spectrometerIndex) {
		ThermoElectric thermoElectric = (ThermoElectric) getFeature(spectrometerIndex, ThermoElectric.class);
		return (thermoElectric == null) ? null : new ThermoElectricWrapper(thermoElectric);
	}
}
