package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Base of the spectrometers that speak binary-protocol messages (QE Pro, STS and the NextGen
 * family): queries that return data and commands that the device acknowledges. The messages
 * travel on the USB endpoints 0x01 and 0x81, or on the socket of a spectrometer reached over the
 * network, which the network source calls work on. Every exchange holds the in and out locks, in
 * that order, so that a request and its reply are not split by another exchange.
 */
public abstract class BinaryProtocolSpectrometer extends NetworkSpectrometer implements OceanBinaryProtocolProvider {

    protected static final short DATA_OUT = 0x01;

    protected static final short DATA_IN = (short) 0x81;

    protected static final short MAX_PACKET_SIZE = 64;

    /** The socket of a spectrometer reached over the network; null over USB. */
    protected Socket socket;

    /** The query type of the stray light coefficient, which differs by model; written with + 0x10. */
    protected int strayLightQuery = 0x182101;

    public BinaryProtocolSpectrometer() throws IOException {
        setEndpoints();
    }

    /** Commands and replies on 0x01 and 0x81. */
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /** @return true when the spectrometer is reached over the network */
    public boolean isNetworkSpectrometer() {
        return null != socket;
    }

    // ------------------------------------------------------------------ identity and info slots

    /** @return "major.minor" from the two firmware bytes, minor first; "" when not answered */
    public String getFirmwareVersion() throws IOException {
        byte[] payload = queryDevice(0x000090, null);
        if (null == payload || payload.length < 2) {
            return "";
        }
        firmwareVersion = Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);
        return firmwareVersion;
    }

    /** @return the characters of the slot up to the first NUL; "" when the device has none */
    public String getInfo(int slot) throws IOException {
        byte[] bytes = getInfoBytes(slot);
        return (null == bytes) ? "" : trimTrailingNulls(new String(bytes, "US-ASCII"));
    }

    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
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
            return coefficientText(strayLightQuery, 0, 0.0f);
        } else if (slot >= 6 && slot <= 13) {
            return coefficientText(0x181101, slot - 6, 1 == slot - 6 ? 1.0f : 0.0f);
        } else if (14 == slot) {
            return "7".getBytes("US-ASCII");
        }
        return Float.toString(0.0f).getBytes("US-ASCII");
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
            command(strayLightQuery + 0x10, coefficientBytes(bytes, 0), "Failed to write stray light coefficient.");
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
    private static byte[] coefficientBytes(byte[] text, int order) throws IOException {
        int bits = Float.floatToRawIntBits(Float.parseFloat(new String(text, "US-ASCII")));
        return new byte[] { (byte) order, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) };
    }

    /** These models report no status block. */
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    /** There is nothing to initialize. */
    public void initialize() throws IOException {
    }

    // ------------------------------------------------------------------ acquisition

    /** Sends the time in microseconds, least significant byte first. */
    protected void sendIntegrationTime(int usec) throws IOException {
        int counts = usec / integrationTimeBase;
        command(0x110010, new byte[] { (byte) counts, (byte) (counts >> 8), (byte) (counts >> 16), (byte) (counts >> 24) },
                "Failed to set integration time.");
    }

    /** Switches the lamp output. */
    public void setStrobeEnable(boolean strobeEnable) throws IOException {
        command(0x110410, new byte[] { (byte) (strobeEnable ? 1 : 0) }, "Failed to set lamp enable.");
        strobeOn = strobeEnable;
    }

    /** Requests and reads a spectrum under the locks, so no query's reply comes between them. */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        synchronized (in) {
            synchronized (out) {
                return super.getSpectrum(spectrum);
            }
        }
    }

    /** Reads a spectrum transfer with the locks held. */
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    // ------------------------------------------------------------------ messages

    /**
     * Sends a query and reads its reply.
     *
     * @return the reply's data, or null when the reply is of another type or a NACK
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessage response;
        synchronized (in) {
            synchronized (out) {
                write(requestBytes(messageType, payload, false));
                response = readMessage();
            }
        }
        if (response.getMessageType() != messageType || response.isNackFlagSet()) {
            return null;
        }
        return response.getData();
    }

    /**
     * Sends a command that asks for an acknowledgement and reads it.
     *
     * @return true when the device acknowledged the command
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessage response;
        synchronized (in) {
            synchronized (out) {
                write(requestBytes(messageType, payload, true));
                response = readMessage();
            }
        }
        return response.getMessageType() == messageType && !response.isNackFlagSet();
    }

    /**
     * Sends a command that the device must acknowledge.
     *
     * @throws IOException with the failure text when the device does not acknowledge it
     */
    protected void command(int messageType, byte[] data, String failure) throws IOException {
        if (!sendCommandToDevice(messageType, data)) {
            throw new IOException(failure);
        }
    }

    /** Sends a request that the device answers without an acknowledgement, as with spectra. */
    public void sendRequest(int messageType, byte[] payload) throws IOException {
        synchronized (in) {
            synchronized (out) {
                write(requestBytes(messageType, payload, false));
            }
        }
    }

    /** @return the message's bytes; data of up to 16 bytes travels as immediate data */
    protected static byte[] requestBytes(int messageType, byte[] payload, boolean ack) {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        if (ack) {
            request.setAckRequestedFlag();
        }
        if (null != payload) {
            if (payload.length <= OceanBinaryProtocolMessage.MAX_IMMEDIATE_DATA) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        return request.toByteStream();
    }

    /** Sends the bytes of a message; the caller holds the in and out locks. */
    protected void write(byte[] stream) throws IOException {
        if (null == socket) {
            usb.bulkOut(dataOutEndPoint, stream, stream.length);
            return;
        }
        if (!isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        socket.getOutputStream().write(stream);
        socket.getOutputStream().flush();
    }

    /**
     * Reads the next message: its first 64 bytes, then the rest when it is longer. The caller
     * holds the in and out locks.
     *
     * @throws IOException when the bytes are not a valid message
     */
    public OceanBinaryProtocolMessage readMessage() throws IOException {
        byte[] header = read(MAX_PACKET_SIZE);
        try {
            OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(header);
            int remaining = response.getBytesRemaining() - 20;
            if (remaining <= 0) {
                return OceanBinaryProtocolMessage.parseByteStream(header);
            }
            byte[] full = new byte[header.length + remaining];
            System.arraycopy(header, 0, full, 0, header.length);
            System.arraycopy(read(remaining), 0, full, header.length, remaining);
            return OceanBinaryProtocolMessage.parseByteStream(full);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad message from the device.", e);
        }
    }

    /** @return the next bytes from the socket, else from the in endpoint */
    private byte[] read(int length) throws IOException {
        byte[] data = new byte[length];
        if (null == socket) {
            usb.bulkIn(lowSpeedInEndPoint, data, length);
            return data;
        }
        if (!isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        new DataInputStream(socket.getInputStream()).readFully(data);
        return data;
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
}
