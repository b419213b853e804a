package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_STSBase;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_OBP;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_STSBase;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumType;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumTypeSelectImpl_STSBase;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.BinaryProtocolSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * The STS: a small spectrometer of 1024 pixels with a 14-bit converter that speaks the binary
 * protocol. Queries and commands share one OUT and one IN endpoint with the spectra, so every
 * transfer holds the in and out locks, in that order. It can return normal or raw spectra.
 */
public class STSBase extends BinaryProtocolSpectrometer {

    public static final int PRODUCT_ID = 0x4000;

    /** Query types of the bench and detector fields; a field is written with its type + 0x10. */
    static final int BENCH_ID = 0x000400;
    static final int BENCH_SERIAL_NUMBER = 0x000500;
    static final int DETECTOR_SERIAL_NUMBER = 0x000600;
    static final int SLIT_WIDTH = 0x000700;
    static final int FILTER = 0x000800;
    static final int GRATING = 0x000900;
    static final int FIBER_DIAMETER = 0x000A00;
    static final int SHUTTER = 0x000B00;
    static final int ARRAY_COATING = 0x000C00;

    protected static final int REQUEST_SPECTRUM = 0x101000;
    protected static final int REQUEST_RAW_SPECTRUM = 0x101100;

    static Spectrometer[] scoreboard = new Spectrometer[64];

    /** The type of spectrum requested: SpectrumType.NORMAL_TYPE or RAW_TYPE. */
    protected int currentSpectrumType = SpectrumType.NORMAL_TYPE;

    public STSBase() throws IOException {
        try {
            openNextUnclaimedUSB();
        } catch (Exception e) {
            throw new IOException("Failed to open the STS.", e);
        }
    }

    /** Opens the STS at the index; a failure to open reaches the caller. */
    public STSBase(int index) throws IOException {
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public String getName() {
        return "STS";
    }

    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 10;
        integrationTimeMaximum = 85000000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = 1024;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 16383;
        // a whole message: header, two bytes per pixel, checksum and footer
        pipeSize = numberOfCCDPixels * 2 + 64;
        rawData = new byte[pipeSize];
        channelIndex = 0;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        numChannels = 1;
        productID = PRODUCT_ID;
        usb.openDevice(vendorID, productID, index);
        super.openSpectrometer(index);
        initFeatures();
        finishConstruction();
        configuration = new STSConfiguration(this);
    }

    private void initFeatures() {
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_STSBase(this, usb));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl_STSBase(this, usb));
        featureMap.put(SpectrumTypeSelectImpl_STSBase.class, new SpectrumTypeSelectImpl_STSBase(this, usb,
                new SpectrumType[] { SpectrumType.NORMAL, SpectrumType.RAW }));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl_OBP(this, usb));
        featureMap.put(HardwareTriggerImpl.class, new HardwareTriggerImpl_OBP(this, usb));
    }

    /** Selects the spectra that the following acquisitions return. */
    public void setCurrentSpectrumType(int type) {
        currentSpectrumType = type;
    }

    // ------------------------------------------------------------------ bench and detector

    /** @return the text of a bench or detector field; "" when the device does not answer */
    String readText(int messageType) throws IOException {
        byte[] data = queryDevice(messageType, null);
        return (null == data) ? "" : trimTrailingNulls(new String(data, "US-ASCII"));
    }

    /** Writes the text of a bench or detector field; null writes nothing. */
    void writeText(int messageType, String text) throws IOException {
        if (null != text) {
            command(messageType + 0x10, text.getBytes("US-ASCII"), "Failed to write configuration field.");
        }
    }

    // ------------------------------------------------------------------ acquisition

    /** Requests a spectrum of the current type; the device answers without an acknowledgement. */
    protected void requestSpectrum() throws IOException {
        sendRequest((SpectrumType.RAW_TYPE == currentSpectrumType) ? REQUEST_RAW_SPECTRUM : REQUEST_SPECTRUM, null);
    }

    /** Takes the 16-bit little-endian counts from the spectrum message's payload. */
    protected Spectrum formatData(byte[] raw, Spectrum spectrum) throws IOException {
        byte[] data;
        try {
            data = OceanBinaryProtocolMessage.parseByteStream(raw).getData();
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad spectrum message.", e);
        }
        return super.formatData(data, spectrum);
    }
}
