package com.ralvadex.omnidriver.spectrometer.adc1000usb;

import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_ADC1000;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Spectrometer implementation for the ADC1000-USB, an A/D converter reading up to eight
 * channels through a multiplexer. The enabled channels are a bit vector in info slot 1, channel
 * c keeps its wavelength calibration in info slots 2 + 4c to 5 + 4c, and info slot 42 flags the
 * deep well. The channels, their present flags, the multiplexer and the rotator are kept by the
 * MultiChannelImpl feature.
 */
public class ADC1000USB extends USBSpectrometer {

    /** Channels of the multiplexer. */
    private static final int NUMBER_OF_CHANNELS = 8;

    /** Info slot of the enabled-channel bit vector, a decimal string. */
    private static final int CHANNELS_ENABLED_SLOT = 1;

    /** Info slot of the deep well flag, "255" when present. */
    private static final int DEEP_WELL_SLOT = 42;

    private static final short MAX_PACKET_SIZE = 64;

    private MultiChannelImpl multiChannel;

    private ContinuousStrobeImpl_ADC1000 continuousStrobe;

    private boolean deepWell = false;

    /** The channel whose spectrum is read; with the rotator on, formatData takes its pixels. */
    private int readChannel;

    /**
     * This call will open the specified spectrometer.
     */
    public ADC1000USB(int index) throws IOException {
        super(false);
        setEndpoints();
        openSpectrometer(index);
    }

    /**
     * Commands out on endpoint 2, spectra in on endpoint 2, replies in on endpoint 7, as
     * 64-byte packets.
     */
    @Override
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) 0x02,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) 0x82,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
        // unused
        highSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) 0x07,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) 0x87,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
        highSpeedInEndPoint = highSpeedInEndPoint1;
    }

    /**
     * Opens the spectrometer at the given index and builds a channel for every bit of the
     * enabled-channel vector.
     */
    @Override
    public void openSpectrometer(int index) throws IOException {
        super.openSpectrometer(index);
        productID = 4100;
        // integration time in whole milliseconds
        integrationTimeMinimum = 3000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 0;
        // 12-bit A/D
        maxIntensity = 4095;
        // 2048 pixels of two bytes and a sync byte
        pipeSize = 4097;
        rawData = new byte[pipeSize];
        numChannels = NUMBER_OF_CHANNELS;

        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;
        initialize();

        deepWell = parseInt(getInfo(DEEP_WELL_SLOT), 0) != 0;
        // The channels ask the feature for the rotator, so it is made before them.
        multiChannel = new MultiChannelImpl(usb, this, NUMBER_OF_CHANNELS);
        int bitVector = parseInt(getInfo(CHANNELS_ENABLED_SLOT), 1);
        channels = new SpectrometerChannel[NUMBER_OF_CHANNELS];
        for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
            if (((bitVector >> i) & 1) != 0) {
                multiChannel.setChannelStatus(i, true);
                channels[i] = new ADC1000Channel(this, new Coefficients(), i);
            }
        }
        multiChannel.setChannels(channels);

        initFeatures();
        finishConstruction();

        logger.fine("ADC1000-USB has been opened at index " + index);
    }

    /** Creates the features of the ADC1000-USB. */
    protected void initFeatures() {
        featureMap.put(MultiChannelImpl.class, multiChannel);
        continuousStrobe = new ContinuousStrobeImpl_ADC1000(usb);
        featureMap.put(ContinuousStrobeImpl_ADC1000.class, continuousStrobe);
    }

    /** @return the decimal number of the string; the default when it is none */
    private static int parseInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // ------------------------------------------------------------------ channels

    /**
     * @return the number of channels that exist and are enabled, as the feature counts them
     */
    @Override
    public int getNumberOfEnabledChannels() {
        return multiChannel.getNumberOfEnabledChannels();
    }

    @Override
    public boolean isChannelPresent(int index) {
        return multiChannel.isChannelPresent(index);
    }

    /**
     * Adds or removes the channel: its bit in the enabled-channel vector and its channel object.
     */
    public void setChannelPresent(int index, boolean present) throws IOException {
        multiChannel.setChannelPresent(index, present);
    }

    /** Selects the channel whose spectra are read next; this stops the rotator. */
    public void setChannelMux(int channel) throws IOException {
        multiChannel.setChannelMux(channel);
    }

    public boolean isRotatorEnabled() {
        return multiChannel.isRotatorEnabled();
    }

    /** Starts the rotator over the enabled channels, or stops it. */
    public void setRotatorEnabled(boolean enable) {
        multiChannel.setRotatorEnabled(enable);
    }

    public boolean isDeepWell() {
        return deepWell;
    }

    /** Sets the deep well mode; the channels take their pixel counts for it. */
    public void setDeepWell(boolean deepWell) {
        this.deepWell = deepWell;
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                channels[i].fixNumberOfPixels();
            }
        }
    }

    /**
     * @return the wavelength calibration that the channel keeps in its info slots; pixel indices
     *         when they hold no numbers
     */
    public Coefficients getNewCoefficients(int channel) throws IOException {
        Coefficients coefficients = new Coefficients();
        try {
            double[] wl = new double[4];
            for (int i = 0; i < wl.length; i++) {
                wl[i] = Double.parseDouble(getInfo(2 + channel * 4 + i).trim());
            }
            coefficients.setWlCoefficients(wl);
        } catch (NumberFormatException e) {
            logger.warning("cannot read the wavelength coefficients of channel " + channel);
        }
        return coefficients;
    }

    // ------------------------------------------------------------------ acquisition

    /** Acquires a spectrum of the channel. */
    public Spectrum getSpectrum(int channel, Spectrum spectrum) throws IOException {
        readChannel = channel;
        return getSpectrum(spectrum);
    }

    /**
     * Reads the pixels from the transfer, where each block of 64 pixels sends its 64 low bytes
     * and then its 64 high bytes. A buffer with fewer pixels than the detector (deep well,
     * rotator) takes every n-th detector pixel, as the channels' wavelengths count them. The
     * rotator reads the n enabled channels in turn, so the k-th of them has the pixels k, k + n,
     * and so on.
     */
    @Override
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException {
        double[] pixels = spectrum.getSpectrum();
        int step = (pixels.length > 0 && pixels.length < numberOfCCDPixels)
                ? numberOfCCDPixels / pixels.length : 1;
        int first = 0;
        for (int c = 0; isRotatorEnabled() && c < readChannel; c++) {
            if (channels[c] != null && ((ADC1000Channel) channels[c]).isEnabled()) {
                first++;
            }
        }
        spectrum.setSaturated(false);
        for (int i = 0; i < pixels.length && first + i * step < numberOfCCDPixels; i++) {
            int p = first + i * step;
            int block = 128 * (p / 64);
            int pixel = ((data[block + 64 + p % 64] & 0xFF) << 8) | (data[block + p % 64] & 0xFF);
            if (pixel >= maxIntensity) {
                spectrum.setSaturated(true);
            }
            pixels[i] = pixel;
        }
        return spectrum;
    }
}
