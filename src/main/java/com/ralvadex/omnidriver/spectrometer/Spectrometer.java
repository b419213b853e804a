package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.version.VersionImpl;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Base of every spectrometer: acquisition limits, pixel counts, channels, and the features
 * that a model registers in featureMap.
 */
public abstract class Spectrometer implements FeatureProvider {

    protected Logger logger = Logger.getLogger("Spectrometer");

    public SpectrometerChannel[] channels = new SpectrometerChannel[0];

    /** The channel that a single-channel model fills. */
    protected int channelIndex = 0;

    protected int numChannels = 1;

    protected Configuration configuration;

    protected int deviceIndex = -1;

    /** Current integration time in microseconds. */
    protected int integrationTime = 0;

    protected int integrationTimeMinimum = 1000;

    protected int integrationTimeMaximum = 65535000;

    protected int integrationTimeIncrement = 1;

    /** Microseconds per count of the device's integration time register. */
    protected int integrationTimeBase = 1;

    protected int numberOfCCDPixels = 2048;

    protected int numberOfDarkCCDPixels = 0;

    protected int numberOfPixels = 2048;

    protected int numberOfDarkPixels = 0;

    protected int maxIntensity = 65535;

    /** Size of one spectrum transfer in bytes. */
    protected int pipeSize = 0;

    protected byte[] rawData;

    /** Info slots of the bench, detector serial number and configuration strings. */
    protected int benchSlot = 15;

    protected int detectorSerialNumberSlot = 16;

    protected int spectrometerConfigSlot = 16;

    protected String firmwareVersion = "";

    protected int firmwareVersionNumber = 0;

    protected boolean stabilityScan = false;

    /** The strobe state last sent; null until the first strobe command. */
    protected Boolean strobeOn = null;

    protected boolean timeoutOccurredFlag = false;

    /** The info shared by the channels' metadata, built by finishConstruction. */
    protected SpectrometerInfo spectrumBase;

    /** Feature implementations, keyed by their implementation class. */
    protected Map<Class<?>, Object> featureMap = new LinkedHashMap<Class<?>, Object>();

    // ------------------------------------------------------------------ identity

    public String getName() {
        return getClass().getSimpleName();
    }

    public abstract String getSerialNumber() throws IOException;

    public abstract String getFirmwareVersion() throws IOException;

    public int getFirmwareVersionNumber() {
        return firmwareVersionNumber;
    }

    public abstract String getInfo(int index) throws IOException;

    public abstract void setInfo(int index, String str) throws IOException;

    // ------------------------------------------------------------------ channels and pixels

    public SpectrometerChannel[] getChannels() {
        return channels;
    }

    public int getNumberOfChannels() {
        return channels.length;
    }

    public int getNumberOfEnabledChannels() {
        return getNumberOfChannels();
    }

    public boolean isChannelPresent(int index) {
        return index >= 0 && index < getNumberOfChannels();
    }

    public int getNumberOfPixels() {
        return numberOfCCDPixels;
    }

    public int getNumberOfDarkPixels() {
        return numberOfDarkCCDPixels;
    }

    public int getNumberOfCCDPixels() {
        return numberOfCCDPixels;
    }

    public int getNumberOfDarkCCDPixels() {
        return numberOfDarkCCDPixels;
    }

    public int getMaxIntensity() {
        return maxIntensity;
    }

    public Configuration getConfiguration() throws IOException {
        return configuration;
    }

    /** @return the configuration of the channel; here the one configuration of the spectrometer */
    public Configuration getConfiguration(int channelIndex) {
        return configuration;
    }

    // ------------------------------------------------------------------ acquisition

    public int getIntegrationTimeMinimum() {
        return integrationTimeMinimum;
    }

    public int getIntegrationTimeMaximum() {
        return integrationTimeMaximum;
    }

    public int getIntegrationTimeIncrement() {
        return integrationTimeIncrement;
    }

    public int getIntegrationTimeBase() {
        return integrationTimeBase;
    }

    /** @return the integration time last set, in microseconds */
    public int getActualIntegrationTime() {
        return integrationTime;
    }

    /**
     * Clamps the time to the model's limits, rounds it down to the increment and sends it.
     */
    public void setIntegrationTime(int usec) throws IOException {
        if (usec < integrationTimeMinimum) {
            usec = integrationTimeMinimum;
        }
        if (usec > integrationTimeMaximum) {
            usec = integrationTimeMaximum;
        }
        if (integrationTimeIncrement > 1) {
            usec -= usec % integrationTimeIncrement;
        }
        sendIntegrationTime(usec);
        integrationTime = usec;
    }

    /** Sends an integration time already within the limits to the device. */
    protected abstract void sendIntegrationTime(int usec) throws IOException;

    public boolean isStabilityScan() {
        return stabilityScan;
    }

    /** Takes scans after a setting changed, when stability scans are on; none here. */
    protected void doStabilityScan(int numScans) throws IOException {
    }

    public abstract void setStrobeEnable(boolean strobeEnable) throws IOException;

    /** Acquires one spectrum into the given buffer. */
    public abstract Spectrum getSpectrum(Spectrum spectrum) throws IOException;

    /**
     * Turns little-endian 16-bit pixel counts into the spectrum, marking it saturated when a
     * pixel reaches the maximum intensity.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException {
        double[] pixels = spectrum.getSpectrum();
        spectrum.setSaturated(false);
        for (int i = 0; i < numberOfCCDPixels && i < pixels.length; i++) {
            int pixel = ((data[2 * i + 1] & 0xFF) << 8) | (data[2 * i] & 0xFF);
            if (pixel >= maxIntensity) {
                spectrum.setSaturated(true);
            }
            pixels[i] = pixel;
        }
        return spectrum;
    }

    // ------------------------------------------------------------------ life cycle

    public abstract void openSpectrometer(int index) throws IOException;

    public abstract void closeSpectrometer() throws IOException;

    /**
     * Ends the opening of a model: reads the coefficients of every channel, then builds the
     * spectrometer's info from the CCD pixel counts and the channels' metadata from it. The
     * firmware version that the model reads becomes its Version feature.
     */
    protected void finishConstruction() throws IOException {
        featureMap.put(VersionImpl.class, new VersionImpl(this));
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                channels[i].getCoefficientsFromSpectrometer();
            }
        }
        spectrumBase = new SpectrometerInfo(getSerialNumber(), getFirmwareVersion(), getClass(), null,
                getNumberOfChannels(), getNumberOfCCDPixels(), getNumberOfDarkCCDPixels(),
                getMaxIntensity(), getIntegrationTimeMinimum(), getIntegrationTimeMaximum(),
                getIntegrationTimeIncrement(), getIntegrationTimeBase());
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                channels[i].generateMetadata(spectrumBase, i);
            }
        }
    }

    public SpectrometerInfo getSpectrumBase() {
        return spectrumBase;
    }

    // ------------------------------------------------------------------ features

    /**
     * @return the feature registered under the class, else the first one that is an instance of
     *         it, else the spectrometer itself when it implements the feature; null when the
     *         spectrometer has none
     */
    public Object getFeatureController(Class<?> featureClass) {
        Object feature = featureMap.get(featureClass);
        if (feature != null) {
            return feature;
        }
        for (Object candidate : featureMap.values()) {
            if (featureClass.isInstance(candidate)) {
                return candidate;
            }
        }
        return featureClass.isInstance(this) ? this : null;
    }

    /** @return the feature registered under exactly this class, or null */
    public Object getFeatureControllerUncast(Class<?> featureClass) {
        return featureMap.get(featureClass);
    }

    public GUIProvider[] getGUIFeatures() {
        List<GUIProvider> features = new ArrayList<GUIProvider>();
        for (Object feature : featureMap.values()) {
            if (feature instanceof GUIProvider) {
                features.add((GUIProvider) feature);
            }
        }
        return features.toArray(new GUIProvider[0]);
    }

    // ------------------------------------------------------------------ helpers

    /** @return the string up to its first NUL character */
    protected String trimTrailingNulls(String str) {
        int nul = str.indexOf('\0');
        return (nul < 0) ? str : str.substring(0, nul);
    }

    public String toString() {
        return getName();
    }
}
