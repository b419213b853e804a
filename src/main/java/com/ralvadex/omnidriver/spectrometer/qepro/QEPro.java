package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl_QEPro;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_QEPro;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_OBP;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_QEPro;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_OBP;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.BinaryProtocolSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The QE Pro: a cooled spectrometer of 1044 pixels with an 18-bit converter and a buffer of
 * spectra, speaking the binary protocol. Queries, commands and spectra share one OUT and one IN
 * endpoint, so every transfer holds the in and out locks, in that order.
 */
public class QEPro extends BinaryProtocolSpectrometer {

    public static final int PRODUCT_ID = 0x4004;

    /** Query types of the bench and detector fields; a field is written with its type + 0x10. */
    static final int BENCH_ID = 0x000400;
    static final int BENCH_SERIAL_NUMBER = 0x000500;
    static final int DETECTOR_SERIAL_NUMBER = 0x000600;
    static final int SLIT_WIDTH = 0x000700;
    static final int FILTER = 0x000800;
    static final int GRATING = 0x000900;

    /** Reads the oldest spectrum of the buffer; the device acquires one when the buffer is empty. */
    protected static final int REQUEST_SPECTRUM = 0x100928;

    static Spectrometer[] scoreboard = new Spectrometer[64];

    public QEPro() throws IOException {
        try {
            openNextUnclaimedUSB();
        } catch (Exception e) {
            throw new IOException("Failed to open spectrometer.", e);
        }
    }

    /** Opens the QE Pro at the index; a failure to open reaches the caller. */
    public QEPro(int index) throws IOException {
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 8000;
        integrationTimeMaximum = 60000000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = 1044;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 200000;
        // a whole message: header, four bytes per pixel, checksum and footer
        pipeSize = numberOfCCDPixels * 4 + 64;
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
        configuration = new QEProConfiguration(this);
    }

    private void initFeatures() {
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_QEPro(this, usb));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl_QEPro(this, usb));
        featureMap.put(DataBufferImpl.class, new DataBufferImpl_QEPro(this, usb));
        featureMap.put(ThermoElectricImpl.class, new ThermoElectricImpl_OBP(this, usb, -30.0, 15.0, 1.0));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl_OBP(this, usb));
        featureMap.put(HardwareTriggerImpl.class, new HardwareTriggerImpl_OBP(this, usb));
    }

    // ------------------------------------------------------------------ bench and detector

    public byte[] readBenchID() throws IOException {
        return queryDevice(BENCH_ID, null);
    }

    public void writeBenchID(byte[] id) throws IOException {
        command(BENCH_ID + 0x10, id, "Failed to write bench ID.");
    }

    public byte[] readBenchSerialNumber() throws IOException {
        return queryDevice(BENCH_SERIAL_NUMBER, null);
    }

    public void writeBenchSerialNumber(byte[] sn) throws IOException {
        command(BENCH_SERIAL_NUMBER + 0x10, sn, "Failed to write bench serial number.");
    }

    public byte[] readDetectorSerialNumber() throws IOException {
        return queryDevice(DETECTOR_SERIAL_NUMBER, null);
    }

    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
        command(DETECTOR_SERIAL_NUMBER + 0x10, sn, "Failed to write detector serial number.");
    }

    /** @return the slit width in microns, a 16-bit little-endian number; null when not answered */
    public Integer readSlitWidthMicrons() throws IOException {
        byte[] data = queryDevice(SLIT_WIDTH, null);
        if (null == data || data.length < 2) {
            return null;
        }
        return Integer.valueOf(ByteRoutines.makeWord(data[1], data[0]));
    }

    public void writeSlitWidthMicrons(short width) throws IOException {
        command(SLIT_WIDTH + 0x10, new byte[] { (byte) width, (byte) (width >> 8) }, "Failed to write slit width.");
    }

    public byte[] readFilter() throws IOException {
        return queryDevice(FILTER, null);
    }

    public void writeFilter(byte[] filter) throws IOException {
        command(FILTER + 0x10, filter, "Failed to write filter.");
    }

    public byte[] readGrating() throws IOException {
        return queryDevice(GRATING, null);
    }

    public void writeGrating(byte[] grating) throws IOException {
        command(GRATING + 0x10, grating, "Failed to write grating.");
    }

    // ------------------------------------------------------------------ acquisition

    /** Requests the next spectrum; the device answers without an acknowledgement. */
    protected void requestSpectrum() throws IOException {
        sendRequest(REQUEST_SPECTRUM, null);
    }

    /**
     * Takes the 32-bit little-endian counts from the spectrum message's payload, marking the
     * spectrum saturated when a pixel reaches the maximum intensity.
     */
    protected Spectrum formatData(byte[] raw, Spectrum spectrum) throws IOException {
        byte[] data;
        try {
            data = OceanBinaryProtocolMessage.parseByteStream(raw).getData();
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad spectrum message.", e);
        }
        double[] pixels = spectrum.getSpectrum();
        spectrum.setSaturated(false);
        for (int i = 0; i < pixels.length && i < data.length / 4; i++) {
            int pixel = ByteRoutines.makeDWord(data[4 * i + 3], data[4 * i + 2], data[4 * i + 1], data[4 * i]);
            if (pixel >= maxIntensity) {
                spectrum.setSaturated(true);
            }
            pixels[i] = pixel;
        }
        return spectrum;
    }
}
