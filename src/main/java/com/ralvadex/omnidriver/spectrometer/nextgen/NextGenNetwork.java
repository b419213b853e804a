package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_Blaze;
import com.ralvadex.omnidriver.features.battery.BatteryImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl_Blaze;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_Blaze;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_Blaze;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl_Blaze;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_Blaze;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl_Blaze;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.blaze.PixelRange;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Base of the network spectrometers that speak binary-protocol messages over TCP: the same
 * messages as NextGenUSB, written to and read from the socket. The spectrometer describes itself
 * when it is opened over the socket: integration time limits, active and optical-dark pixel
 * ranges and the converter's maximum. Spectra arrive as one message whose data is a metadata
 * block followed by the pixels; the model's formatData decodes it. Every exchange holds the in
 * and out locks, in that order, so a request and its reply are not split by another exchange.
 */
public abstract class NextGenNetwork extends NetworkSpectrometer implements OceanBinaryProtocolProvider {

    protected static final int HEADER_PACKET_SIZE = 64;

    protected static final int REQUEST_SPECTRUM = 0x100980;

    /** Autonulling: its saturation value scales the counts of each spectrum. */
    protected AutoNullGUIProvider autonulling;

    /** The last spectrum message read. */
    protected OceanBinaryProtocolMessage message;

    /** The active pixels, and the optical-dark ranges among them. */
    protected PixelRange active;

    protected PixelRange[] odc = new PixelRange[0];

    /** The optical-dark pixels of the last spectrum. */
    protected double[] darkarray = new double[0];

    /** The time stamp of the last spectrum, as the device counts it. */
    protected long timeStamp;

    protected Socket socket;

    /**
     * Opens the spectrometer on a connected socket.
     *
     * @throws IOException when the socket is not connected or the device does not describe itself
     */
    public NextGenNetwork(Socket incomingClient) throws IOException {
        if (!incomingClient.isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        socket = incomingClient;
        address = incomingClient.getInetAddress().getHostAddress();
        port = incomingClient.getPort();
        openSpectrometer(0);
    }

    /** Describes the spectrometer, makes its channel, configuration and features. */
    public void openSpectrometer(int index) throws IOException {
        deviceIndex = index;
        selfDescribe();
        channelIndex = 0;
        numChannels = 1;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        configuration = new NextGenConfiguration(this);
        initFeatures(usb);
        finishConstruction();
    }

    public void closeSpectrometer() throws IOException {
        disconnect();
    }

    // ------------------------------------------------------------------ network source

    /** Connects to another address; the spectrometer is left unconnected when that fails. */
    public void connectToSource(String address, int port) {
        disconnect();
        try {
            socket = new Socket(address, port);
            socket.setSoTimeout(0);
            socket.setSoLinger(false, 1);
            this.address = address;
            this.port = port;
        } catch (IOException e) {
            logger.warning("cannot connect to " + address + ":" + port + ": " + e.getMessage());
            socket = null;
        }
    }

    public boolean isConnected() {
        return null != socket && socket.isConnected() && !socket.isClosed();
    }

    public void disconnect() {
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException e) {
                logger.warning("cannot close the socket: " + e.getMessage());
            }
        }
    }

    /** Connects again to the address and port last used. */
    public void reconnect() {
        connectToSource(address, port);
    }

    /**
     * Reads the integration time limits, the pixel ranges and the converter maximum; the first
     * query the device does not answer ends the opening with an IOException.
     */
    protected void selfDescribe() throws IOException {
        integrationTimeMinimum = readInt(0x110001, "Failed to read min. integration time");
        integrationTimeMaximum = readInt(0x110002, "Failed to read max. integration time");
        integrationTimeIncrement = readInt(0x110003, "Failed to read step integration time");
        integrationTimeBase = 1;

        PixelRange[] ranges = readPixelRanges(0x110221, "Failed to read active pixels");
        active = ranges[0];
        numberOfCCDPixels = active.getPixels();
        odc = readPixelRanges(0x110222, "Failed to read optical dark pixels");
        numberOfDarkCCDPixels = 0;
        for (PixelRange range : odc) {
            numberOfDarkCCDPixels += range.getPixels();
        }

        byte[] data = queryDevice(0x101010, new byte[] { 0 });
        if (null == data || data.length < 2) {
            throw new IOException("Failed to read max. adc");
        }
        maxIntensity = ByteRoutines.makeWord(data[1], data[0]) & 0xFFFF;
    }

    private int readInt(int messageType, String failure) throws IOException {
        byte[] data = queryDevice(messageType, new byte[] { 0 });
        if (null == data || data.length < 4) {
            throw new IOException(failure);
        }
        return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
    }

    /** Each range is 8 bytes: the first and last pixel, 32-bit little-endian each. */
    private PixelRange[] readPixelRanges(int messageType, String failure) throws IOException {
        byte[] data = queryDevice(messageType, new byte[] { 0 });
        if (null == data || data.length < 8) {
            throw new IOException(failure);
        }
        PixelRange[] ranges = new PixelRange[data.length / 8];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new PixelRange(ByteRoutines.makeWord(data[8 * i + 1], data[8 * i]),
                    ByteRoutines.makeWord(data[8 * i + 5], data[8 * i + 4]));
        }
        return ranges;
    }

    /** Registers the features; autonulling records the device's settings as it is made. */
    protected void initFeatures(USBInterface usb) throws IOException {
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl_Blaze(this, usb));
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_Blaze(this, usb));
        featureMap.put(ExternalTriggerDelayImpl.class, new ExternalTriggerDelayImpl_Blaze(this, usb));
        featureMap.put(GPIOImpl.class, new GPIOImpl_Blaze(this, usb));
        featureMap.put(IrradianceCalibrationFactorImpl.class, new IrradianceCalibrationFactorImpl_Blaze(this, usb));
        AutoNullImpl_Blaze autoNull = new AutoNullImpl_Blaze(this, usb);
        autonulling = autoNull;
        featureMap.put(AutoNullImpl.class, autoNull);
        autonulling.recordSettings();
        featureMap.put(DataBufferImpl.class, new DataBufferImpl_Blaze(this, usb));
        featureMap.put(I2CBusImpl.class, new I2CBusImpl_Blaze(this, usb));
        featureMap.put(SPIBusImpl.class, new SPIBusImpl_Blaze(this, usb));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl_OBP(this, usb));
        // only a device that reports its charge level has a battery
        BatteryImpl battery = new BatteryImpl(this, usb);
        if (battery.hasBattery()) {
            featureMap.put(BatteryImpl.class, battery);
        }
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
            return coefficientText(0x183101, 0, 0.0f);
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
            command(0x183111, coefficientBytes(bytes, 0), "Failed to write stray light coefficient.");
        } else if (slot >= 6 && slot <= 13) {
            command(0x181111, coefficientBytes(bytes, slot - 6), "Failed to write nonlinearity coefficient.");
        } else if (14 != slot) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    private byte[] coefficientText(int messageType, int order, float defaultValue) throws IOException {
        byte[] data = queryDevice(messageType, new byte[] { (byte) order });
        float value = defaultValue;
        if (null != data && data.length >= 4) {
            value = Float.intBitsToFloat(ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]));
        }
        return Float.toString(value).getBytes("US-ASCII");
    }

    private static byte[] coefficientBytes(byte[] text, int order) {
        int bits = Float.floatToRawIntBits(Float.parseFloat(new String(text, java.nio.charset.StandardCharsets.US_ASCII)));
        return new byte[] { (byte) order, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) };
    }

    private void command(int messageType, byte[] data, String failure) throws IOException {
        if (!sendCommandToDevice(messageType, data)) {
            throw new IOException(failure);
        }
    }

    // ------------------------------------------------------------------ bench and detector

    public byte[] readDetectorSerialNumber() throws IOException {
        return queryDevice(0x1B0700, null);
    }

    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
        command(0x1B0710, sn, "Failed to set detector serial number.");
    }

    /** @return the slit width in microns, 16-bit little-endian; null when not answered */
    public Integer readSlitWidthMicrons() throws IOException {
        byte[] data = queryDevice(0x1B0200, null);
        if (null == data || data.length < 2) {
            return null;
        }
        return Integer.valueOf(ByteRoutines.makeWord(data[1], data[0]) & 0xFFFF);
    }

    public void writeSlitWidthMicrons(short microns) throws IOException {
        command(0x1B0210, new byte[] { (byte) microns, (byte) (microns >> 8) }, "Failed to set slit width.");
    }

    public byte[] readFilter() throws IOException {
        return queryDevice(0x1B0500, null);
    }

    public void writeFilter(byte[] filter) throws IOException {
        command(0x1B0510, filter, "Failed to set filter.");
    }

    public byte[] readGrating() throws IOException {
        return queryDevice(0x1B0400, null);
    }

    public void writeGrating(byte[] grating) throws IOException {
        command(0x1B0410, grating, "Failed to set grating.");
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
        command(0x110010, new byte[] { (byte) usec, (byte) (usec >> 8), (byte) (usec >> 16), (byte) (usec >> 24) },
                "Failed to set integration time.");
    }

    /** Switches the lamp output. */
    public void setStrobeEnable(boolean enable) throws IOException {
        command(0x110410, new byte[] { (byte) (enable ? 1 : 0) }, "Failed to set lamp enable.");
        strobeOn = enable;
    }

    /** Requests a spectrum, reads its message and formats the message's data. */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        requestSpectrum();
        byte[] data;
        synchronized (in) {
            synchronized (out) {
                message = readMessage();
                data = message.getData();
            }
        }
        return formatData(data, spectrum);
    }

    /** Requests a spectrum; the device answers without an acknowledgement. */
    protected void requestSpectrum() throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(REQUEST_SPECTRUM);
        byte[] stream = request.toByteStream();
        synchronized (in) {
            synchronized (out) {
                write(stream);
            }
        }
    }

    // ------------------------------------------------------------------ messages

    private void write(byte[] stream) throws IOException {
        if (!isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        socket.getOutputStream().write(stream);
        socket.getOutputStream().flush();
    }

    /**
     * Reads one message: its first 64 bytes, then the rest when it is longer.
     *
     * @throws IOException when the connection ends or the bytes are not a valid message
     */
    private OceanBinaryProtocolMessage readMessage() throws IOException {
        if (!isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        DataInputStream input = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[HEADER_PACKET_SIZE];
        input.readFully(header);
        try {
            OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(header);
            int rest = response.getBytesRemaining() - 20;
            if (rest <= 0) {
                return OceanBinaryProtocolMessage.parseByteStream(header);
            }
            byte[] full = new byte[header.length + rest];
            System.arraycopy(header, 0, full, 0, header.length);
            input.readFully(full, header.length, rest);
            return OceanBinaryProtocolMessage.parseByteStream(full);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad message from the device.", e);
        }
    }

    /**
     * Sends a query and reads its reply.
     *
     * @return the reply's data, or null when the reply is of another type or a NACK
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        byte[] stream = request(messageType, payload, false);
        OceanBinaryProtocolMessage response;
        synchronized (in) {
            synchronized (out) {
                write(stream);
                response = readMessage();
            }
        }
        if (response.getMessageType() != messageType || response.isNackFlagSet()) {
            return null;
        }
        return response.getData();
    }

    /**
     * Sends a command asking for an acknowledgement and reads it.
     *
     * @return true when the device acknowledged the command
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        byte[] stream = request(messageType, payload, true);
        OceanBinaryProtocolMessage response;
        synchronized (in) {
            synchronized (out) {
                write(stream);
                response = readMessage();
            }
        }
        return response.getMessageType() == messageType && !response.isNackFlagSet();
    }

    /** @return the message's bytes; data of up to 16 bytes travels as immediate data */
    private static byte[] request(int messageType, byte[] payload, boolean ack) {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        if (ack) {
            request.setAckRequestedFlag();
        }
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        return request.toByteStream();
    }
}
