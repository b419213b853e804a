package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_STSBase;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_STSBase;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumType;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumTypeSelectImpl_STSBase;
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
 * The STS: a small spectrometer of 1024 pixels with a 14-bit converter that speaks the binary
 * protocol. Queries and commands share one OUT and one IN endpoint with the spectra, so every
 * transfer holds the in and out locks, in that order. It can return normal or raw spectra.
 */
public class STSBase extends USBSpectrometer implements OceanBinaryProtocolProvider {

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

    private static final short DATA_OUT = 0x01;
    private static final short DATA_IN = (short) 0x81;
    private static final short MAX_PACKET_SIZE = 64;

    static Spectrometer[] scoreboard = new Spectrometer[64];

    /** The type of spectrum requested: SpectrumType.NORMAL_TYPE or RAW_TYPE. */
    protected int currentSpectrumType = SpectrumType.NORMAL_TYPE;

    public STSBase() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /** Opens the STS at the index; a failure to open reaches the caller. */
    public STSBase(int index) throws IOException {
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
    }

    /** Selects the spectra that the following acquisitions return. */
    public void setCurrentSpectrumType(int type) {
        currentSpectrumType = type;
    }

    public int getCurrentSpectrumType() {
        return currentSpectrumType;
    }

    // ------------------------------------------------------------------ identity and info slots

    /** @return "major.minor" from the two firmware bytes, minor first; "" when not answered */
    public String getFirmwareVersion() throws IOException {
        byte[] payload = queryDevice(0x000090, null);
        if (null == payload || payload.length < 2) {
            return "";
        }
        firmwareVersion = Integer.toHexString(payload[1]) + "." + Integer.toHexString(payload[0]);
        return firmwareVersion;
    }

    public String getInfo(int slot) throws IOException {
        byte[] bytes = getInfoBytes(slot);
        StringBuilder str = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length && bytes[i] != 0; i++) {
            str.append((char) bytes[i]);
        }
        return str.toString();
    }

    /**
     * Slot 0 is the serial number, 1 to 4 the wavelength coefficients of orders 0 to 3, 5 the
     * stray light, 6 to 13 the nonlinearity coefficients of orders 0 to 7 and 14 their order,
     * which is always 7. Coefficients read as Float.toString text; other slots read "0.0".
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        if (0 == slot) {
            return queryDevice(0x000100, null);
        } else if (slot >= 1 && slot <= 4) {
            return coefficientText(0x180101, slot - 1, 1 == slot - 1 ? 1.0f : 0.0f);
        } else if (5 == slot) {
            return coefficientText(0x182101, 0, 0.0f);
        } else if (slot >= 6 && slot <= 13) {
            return coefficientText(0x181101, slot - 6, 1 == slot - 6 ? 1.0f : 0.0f);
        } else if (14 == slot) {
            return "7".getBytes("US-ASCII");
        }
        return Float.toString(0.0f).getBytes("US-ASCII");
    }

    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /** Writes the slots that getInfoBytes reads; slot 14 is ignored, others are refused. */
    public void setInfoBytes(int slot, byte[] bytes) throws IOException {
        if (0 == slot) {
            int len = 0;
            while (len < bytes.length && bytes[len] != 0) {
                len++;
            }
            byte[] sn = new byte[len];
            System.arraycopy(bytes, 0, sn, 0, len);
            command(0x000110, sn, "Failed to set serial number.");
        } else if (slot >= 1 && slot <= 4) {
            command(0x180111, coefficientBytes(bytes, slot - 1), "Failed to write wavelength coefficient.");
        } else if (5 == slot) {
            command(0x182111, coefficientBytes(bytes, 0), "Failed to write stray light coefficient.");
        } else if (slot >= 6 && slot <= 13) {
            command(0x181111, coefficientBytes(bytes, slot - 6), "Failed to write nonlinearity coefficient.");
        } else if (14 != slot) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /** @return the coefficient of the order as text; the default when the device has none */
    private byte[] coefficientText(int messageType, int order, float defaultValue) throws IOException {
        byte[] data = queryDevice(messageType, new byte[] { (byte) order });
        float value = defaultValue;
        if (null != data && data.length >= 4) {
            value = Float.intBitsToFloat(ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]));
        }
        return Float.toString(value).getBytes("US-ASCII");
    }

    /** @return the order followed by the text's float, least significant byte first */
    private static byte[] coefficientBytes(byte[] text, int order) {
        int bits = Float.floatToRawIntBits(Float.parseFloat(new String(text, java.nio.charset.StandardCharsets.US_ASCII)));
        return new byte[] { (byte) order, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) };
    }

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

    private void command(int messageType, byte[] data, String failure) throws IOException {
        if (!sendCommandToDevice(messageType, data)) {
            throw new IOException(failure);
        }
    }

    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    public void initialize() throws IOException {
    }

    // ------------------------------------------------------------------ acquisition

    /** Sends the time in microseconds, least significant byte first. */
    protected void sendIntegrationTime(int usec) throws IOException {
        usec /= integrationTimeBase;
        byte[] data = { (byte) usec, (byte) (usec >> 8), (byte) (usec >> 16), (byte) (usec >> 24) };
        command(0x110010, data, "Failed to set integration time.");
    }

    /** Switches the lamp output. */
    public void setStrobeEnable(boolean strobeEnable) throws IOException {
        command(0x110410, new byte[] { (byte) (strobeEnable ? 1 : 0) }, "Failed to set lamp enable.");
        strobeOn = strobeEnable;
    }

    /** Requests a spectrum of the current type; the device answers without an acknowledgement. */
    protected void requestSpectrum() throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType((SpectrumType.RAW_TYPE == currentSpectrumType) ? REQUEST_RAW_SPECTRUM
                : REQUEST_SPECTRUM);
        byte[] stream = request.toByteStream();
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

    // ------------------------------------------------------------------ messages

    /**
     * Sends a query and reads its reply: the first 64 bytes, then the rest of a longer message.
     *
     * @return the reply's data, or null when the reply is of another type or a NACK
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        byte[] stream = request.toByteStream();
        OceanBinaryProtocolMessage response;
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] header = new byte[64];
                usb.bulkIn(lowSpeedInEndPoint, header, header.length);
                try {
                    response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(header);
                    if (response.getMessageType() != messageType || response.isNackFlagSet()) {
                        return null;
                    }
                    byte[] full = header;
                    int rest = response.getBytesRemaining() - 20;
                    if (rest > 0) {
                        full = new byte[header.length + rest];
                        System.arraycopy(header, 0, full, 0, header.length);
                        byte[] extended = new byte[rest];
                        usb.bulkIn(lowSpeedInEndPoint, extended, rest);
                        System.arraycopy(extended, 0, full, header.length, rest);
                    }
                    response = OceanBinaryProtocolMessage.parseByteStream(full);
                } catch (IllegalArgumentException e) {
                    throw new IOException("Failed to query device.", e);
                }
            }
        }
        return response.getData();
    }

    /**
     * Sends a command that asks for an acknowledgement and reads it.
     *
     * @return true when the device acknowledged the command
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        request.setAckRequestedFlag();
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        byte[] stream = request.toByteStream();
        byte[] reply = new byte[64];
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                usb.bulkIn(lowSpeedInEndPoint, reply, reply.length);
            }
        }
        OceanBinaryProtocolMessage response;
        try {
            response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(reply);
        } catch (IllegalArgumentException e) {
            throw new IOException("Failed to send command.", e);
        }
        return response.getMessageType() == messageType && !response.isNackFlagSet();
    }
}
