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
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The QE Pro: a cooled spectrometer of 1044 pixels with an 18-bit converter and a buffer of
 * spectra, speaking the binary protocol. Queries, commands and spectra share one OUT and one IN
 * endpoint, so every transfer holds the in and out locks, in that order.
 */
public class QEPro extends USBSpectrometer implements OceanBinaryProtocolProvider {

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
    private static final short DATA_OUT = 0x01;
    private static final short DATA_IN = (short) 0x81;
    private static final short MAX_PACKET_SIZE = 64;

    static Spectrometer[] scoreboard = new Spectrometer[64];

    public QEPro() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /** Opens the QE Pro at the index; a failure to open reaches the caller. */
    public QEPro(int index) throws IOException {
        super(false);
        setEndpoints();
        openSpectrometer(index);
    }

    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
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

    // ------------------------------------------------------------------ identity and info slots

    /** @return "major.minor" from the two firmware bytes, minor first; "" when not answered */
    public String getFirmwareVersion() throws IOException {
        String version = queryFirmwareVersion();
        firmwareVersion = version.isEmpty() ? firmwareVersion : version;
        return version;
    }

    public String getInfo(int slot) throws IOException {
        return OceanBinaryProtocolProvider.textUpToNul(getInfoBytes(slot));
    }

    /** The info slots of queryInfoBytes; the stray light is type 0x182101. */
    public byte[] getInfoBytes(int slot) throws IOException {
        return queryInfoBytes(slot, 0x182101);
    }

    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    public void setInfoBytes(int slot, byte[] bytes) throws IOException {
        writeInfoBytes(slot, bytes, 0x182111);
    }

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

    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    public void initialize() throws IOException {
    }

    // ------------------------------------------------------------------ acquisition

    /** Sends the time in microseconds, least significant byte first. */
    protected void sendIntegrationTime(int usec) throws IOException {
        commandIntegrationTime(usec / integrationTimeBase);
    }

    /** Switches the lamp output. */
    public void setStrobeEnable(boolean strobeEnable) throws IOException {
        commandLampEnable(strobeEnable);
        strobeOn = strobeEnable;
    }

    /** Requests the next spectrum; the device answers without an acknowledgement. */
    protected void requestSpectrum() throws IOException {
        byte[] stream = OceanBinaryProtocolProvider.requestBytes(REQUEST_SPECTRUM, null, false);
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
            }
        }
    }

    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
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

    // ------------------------------------------------------------------ messages

    /**
     * Sends a query and reads its reply: the first 64 bytes, then the rest of a longer message.
     *
     * @return the reply's data, or null when the reply is of another type or a NACK
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        synchronized (in) {
            synchronized (out) {
                return OceanBinaryProtocolProvider.queryOverUSB(usb, dataOutEndPoint, lowSpeedInEndPoint, messageType,
                        payload);
            }
        }
    }

    /**
     * Sends a command that asks for an acknowledgement and reads it.
     *
     * @return true when the device acknowledged the command
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        synchronized (in) {
            synchronized (out) {
                return OceanBinaryProtocolProvider.commandOverUSB(usb, dataOutEndPoint, lowSpeedInEndPoint, messageType,
                        payload);
            }
        }
    }
}
