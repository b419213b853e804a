package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_OBP;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.blaze.PixelRange;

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
public abstract class NextGenNetwork extends NetworkSpectrometer implements NextGenProtocol {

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
        integrationTimeMinimum = queryInt(0x110001, "Failed to read min. integration time");
        integrationTimeMaximum = queryInt(0x110002, "Failed to read max. integration time");
        integrationTimeIncrement = queryInt(0x110003, "Failed to read step integration time");
        integrationTimeBase = 1;

        PixelRange[] ranges = queryPixelRanges(0x110221, "Failed to read active pixels");
        active = ranges[0];
        numberOfCCDPixels = active.getPixels();
        odc = queryPixelRanges(0x110222, "Failed to read optical dark pixels");
        numberOfDarkCCDPixels = 0;
        for (PixelRange range : odc) {
            numberOfDarkCCDPixels += range.getPixels();
        }
        maxIntensity = queryMaxIntensity();
    }

    /**
     * Registers the features; autonulling records the device's settings as it is made. The
     * hardware trigger is the binary protocol's.
     */
    protected void initFeatures(USBInterface usb) throws IOException {
        autonulling = NextGenProtocol.putFeatures(featureMap, this, usb);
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

    /** The info slots of queryInfoBytes; the stray light is type 0x183101. */
    public byte[] getInfoBytes(int slot) throws IOException {
        return queryInfoBytes(slot, 0x183101);
    }

    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    public void setInfoBytes(int slot, byte[] bytes) throws IOException {
        writeInfoBytes(slot, bytes, 0x183111);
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
    public void setStrobeEnable(boolean enable) throws IOException {
        commandLampEnable(enable);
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
        byte[] stream = OceanBinaryProtocolProvider.requestBytes(REQUEST_SPECTRUM, null, false);
        synchronized (in) {
            synchronized (out) {
                write(stream);
            }
        }
    }

    // ------------------------------------------------------------------ messages

    public void write(byte[] stream) throws IOException {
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
    public OceanBinaryProtocolMessage readMessage() throws IOException {
        if (!isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        DataInputStream input = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[HEADER_PACKET_SIZE];
        input.readFully(header);
        return NextGenProtocol.parseMessage(header, input::readFully);
    }

    /**
     * Sends a query and reads its reply.
     *
     * @return the reply's data, or null when the reply is of another type or a NACK
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        byte[] stream = OceanBinaryProtocolProvider.requestBytes(messageType, payload, false);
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
        byte[] stream = OceanBinaryProtocolProvider.requestBytes(messageType, payload, true);
        OceanBinaryProtocolMessage response;
        synchronized (in) {
            synchronized (out) {
                write(stream);
                response = readMessage();
            }
        }
        return response.getMessageType() == messageType && !response.isNackFlagSet();
    }
}
