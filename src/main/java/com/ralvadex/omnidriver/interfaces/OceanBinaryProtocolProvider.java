package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A device that speaks the binary protocol: queries that return data and commands that the device
 * acknowledges. The defaults read and write the messages that every such spectrometer shares: the
 * firmware version, the info slots and the integration time and lamp commands.
 */
public interface OceanBinaryProtocolProvider {

    /**
     * Sends a query and reads its reply.
     *
     * @param messageType the message type to send
     * @param payload the data to send with the message, or null
     * @return the data of the reply, or null when the reply is of another type or not
     *         acknowledged
     */
    byte[] queryDevice(int messageType, byte[] payload) throws IOException;

    /**
     * Sends a command and reads its acknowledgement.
     *
     * @return true when the device acknowledged the command
     */
    boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException;

    /**
     * Sends a command that the device must acknowledge.
     *
     * @throws IOException with the failure text when the device does not acknowledge it
     */
    default void command(int messageType, byte[] data, String failure) throws IOException {
        if (!sendCommandToDevice(messageType, data)) {
            throw new IOException(failure);
        }
    }

    /** @return "major.minor" from the two firmware bytes, minor first; "" when not answered */
    default String queryFirmwareVersion() throws IOException {
        byte[] payload = queryDevice(0x000090, null);
        if (null == payload || payload.length < 2) {
            return "";
        }
        return Integer.toHexString(payload[1]) + "." + Integer.toHexString(payload[0]);
    }

    /**
     * Slot 0 is the serial number, 1 to 4 the wavelength coefficients of orders 0 to 3, 5 the
     * stray light, 6 to 13 the nonlinearity coefficients of orders 0 to 7 and 14 their order,
     * which is always 7. Coefficients read as Float.toString text; other slots read "0.0".
     *
     * @param strayLightQuery the query type of the stray light coefficient, which differs by model
     */
    default byte[] queryInfoBytes(int slot, int strayLightQuery) throws IOException {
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

    /**
     * Writes the slots that queryInfoBytes reads; slot 14 is ignored, others are refused.
     *
     * @param strayLightCommand the command type of the stray light coefficient
     */
    default void writeInfoBytes(int slot, byte[] bytes, int strayLightCommand) throws IOException {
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
            command(strayLightCommand, coefficientBytes(bytes, 0), "Failed to write stray light coefficient.");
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
        int bits = Float.floatToRawIntBits(Float.parseFloat(new String(text, StandardCharsets.US_ASCII)));
        return new byte[] { (byte) order, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) };
    }

    /** Sends the integration time in microseconds, least significant byte first. */
    default void commandIntegrationTime(int usec) throws IOException {
        command(0x110010, new byte[] { (byte) usec, (byte) (usec >> 8), (byte) (usec >> 16), (byte) (usec >> 24) },
                "Failed to set integration time.");
    }

    /** Switches the lamp output. */
    default void commandLampEnable(boolean enable) throws IOException {
        command(0x110410, new byte[] { (byte) (enable ? 1 : 0) }, "Failed to set lamp enable.");
    }

    /** @return the characters of an info slot's bytes up to the first NUL; "" for null */
    static String textUpToNul(byte[] bytes) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length && bytes[i] != 0; i++) {
            str.append((char) bytes[i]);
        }
        return str.toString();
    }

    /** @return the message's bytes; data of up to 16 bytes travels as immediate data */
    static byte[] requestBytes(int messageType, byte[] payload, boolean ack) {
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

    /**
     * Sends a command over USB asking for an acknowledgement and reads the reply's 64 bytes, the
     * caller holding the device's locks.
     *
     * @return true when the reply is of the command's type and not a NACK
     * @throws IOException when the reply is not a message header
     */
    static boolean commandOverUSB(USBInterface usb, USBEndpointDescriptor outEndPoint,
            USBEndpointDescriptor inEndPoint, int messageType, byte[] payload) throws IOException {
        byte[] stream = requestBytes(messageType, payload, true);
        usb.bulkOut(outEndPoint, stream, stream.length);
        byte[] reply = new byte[64];
        usb.bulkIn(inEndPoint, reply, reply.length);
        OceanBinaryProtocolMessage response;
        try {
            response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(reply);
        } catch (IllegalArgumentException e) {
            throw new IOException("Failed to send command.", e);
        }
        return response.getMessageType() == messageType && !response.isNackFlagSet();
    }

    /**
     * Sends a query over USB and reads its reply, the caller holding the device's locks: the
     * first 64 bytes, then the rest of a longer message.
     *
     * @return the reply's data, or null when the reply is of another type or a NACK
     */
    static byte[] queryOverUSB(USBInterface usb, USBEndpointDescriptor outEndPoint,
            USBEndpointDescriptor inEndPoint, int messageType, byte[] payload) throws IOException {
        byte[] stream = requestBytes(messageType, payload, false);
        usb.bulkOut(outEndPoint, stream, stream.length);
        byte[] header = new byte[64];
        usb.bulkIn(inEndPoint, header, header.length);
        try {
            OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(header);
            if (response.getMessageType() != messageType || response.isNackFlagSet()) {
                return null;
            }
            byte[] full = header;
            int rest = response.getBytesRemaining() - 20;
            if (rest > 0) {
                full = new byte[header.length + rest];
                System.arraycopy(header, 0, full, 0, header.length);
                byte[] extended = new byte[rest];
                usb.bulkIn(inEndPoint, extended, rest);
                System.arraycopy(extended, 0, full, header.length, rest);
            }
            return OceanBinaryProtocolMessage.parseByteStream(full).getData();
        } catch (IllegalArgumentException e) {
            throw new IOException("Failed to query device.", e);
        }
    }
}
