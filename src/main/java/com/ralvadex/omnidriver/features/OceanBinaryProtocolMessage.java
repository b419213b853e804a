package com.ralvadex.omnidriver.features;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * One message of the binary protocol. On the wire a message is a 44-byte header, an optional
 * payload, a 16-byte checksum and a 4-byte footer, so the shortest message is 64 bytes:
 * <pre>
 *  0  2 start bytes C1 C0          22  1 checksum type (0 none, 1 MD5)
 *  2  2 protocol version           23  1 immediate data length (0 to 16)
 *  4  2 flags                      24 16 immediate data
 *  6  2 error number               40  4 bytes remaining: payload + checksum + footer
 *  8  4 message type               44  n payload
 * 12  4 regarding (user token)    44+n 16 checksum (MD5 of header and payload, or zeros)
 * 16  6 reserved                  60+n 4 footer C5 C4 C3 C2
 * </pre>
 * Every number is little-endian. Data of up to 16 bytes travels as immediate data inside the
 * header; longer data is the payload.
 */
public class OceanBinaryProtocolMessage {

    public static final int HEADER_LENGTH = 44;

    public static final int CHECKSUM_LENGTH = 16;

    public static final int FOOTER_LENGTH = 4;

    /** Checksum and footer: the bytes remaining of a message without payload. */
    public static final int TRAILER_LENGTH = CHECKSUM_LENGTH + FOOTER_LENGTH;

    public static final int MAX_IMMEDIATE_DATA = 16;

    public static final int PROTOCOL_VERSION = 0x1100;

    public static final int CHECKSUM_MD5 = 1;

    public static final int FLAG_ACK_REQUESTED = 0x0004;

    public static final int FLAG_NACK = 0x0008;

    private static final byte[] START = { (byte) 0xC1, (byte) 0xC0 };

    private static final byte[] FOOTER = { (byte) 0xC5, (byte) 0xC4, (byte) 0xC3, (byte) 0xC2 };

    private int flags;

    private int messageType;

    private int checksumType = CHECKSUM_MD5;

    private byte[] immediateData = new byte[0];

    private byte[] payload = new byte[0];

    private int bytesRemaining = TRAILER_LENGTH;

    public int getMessageType() { return messageType; }

    public void setMessageType(int messageType) { this.messageType = messageType; }

    public void setAckRequestedFlag() { flags |= FLAG_ACK_REQUESTED; }

    public boolean isNackFlagSet() { return (flags & FLAG_NACK) != 0; }

    /** Sets up to 16 bytes carried in the header; clears the payload. */
    public void setImmediateData(byte[] data) {
        if (data.length > MAX_IMMEDIATE_DATA) {
            throw new IllegalArgumentException("Immediate data holds at most " + MAX_IMMEDIATE_DATA + " bytes");
        }
        immediateData = data.clone();
        payload = new byte[0];
        bytesRemaining = TRAILER_LENGTH;
    }

    /** Sets the data carried after the header; clears the immediate data. */
    public void setPayload(byte[] data) {
        payload = data.clone();
        immediateData = new byte[0];
        bytesRemaining = payload.length + TRAILER_LENGTH;
    }

    /** @return the bytes after the header: payload, checksum and footer */
    public int getBytesRemaining() { return bytesRemaining; }

    /** @return the immediate data when there is any, else the payload */
    public byte[] getData() {
        return (immediateData.length > 0) ? immediateData.clone() : payload.clone();
    }

    /** @return the whole message as it goes on the wire */
    public byte[] toByteStream() {
        byte[] stream = new byte[HEADER_LENGTH + payload.length + TRAILER_LENGTH];
        System.arraycopy(START, 0, stream, 0, START.length);
        putShort(stream, 2, PROTOCOL_VERSION);
        putShort(stream, 4, flags);
        putInt(stream, 8, messageType);
        stream[22] = (byte) checksumType;
        stream[23] = (byte) immediateData.length;
        System.arraycopy(immediateData, 0, stream, 24, immediateData.length);
        putInt(stream, 40, payload.length + TRAILER_LENGTH);
        System.arraycopy(payload, 0, stream, HEADER_LENGTH, payload.length);
        int checksumAt = HEADER_LENGTH + payload.length;
        if (checksumType == CHECKSUM_MD5) {
            System.arraycopy(md5(stream, checksumAt), 0, stream, checksumAt, CHECKSUM_LENGTH);
        }
        System.arraycopy(FOOTER, 0, stream, checksumAt + CHECKSUM_LENGTH, FOOTER_LENGTH);
        return stream;
    }

    /**
     * Reads the header fields and immediate data of a message; the payload is left empty.
     *
     * @throws IllegalArgumentException when the bytes do not start with a valid header
     */
    public static OceanBinaryProtocolMessage parseHeaderFromByteStream(byte[] stream) {
        if (null == stream || stream.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("Message shorter than its header");
        }
        if (stream[0] != START[0] || stream[1] != START[1]) {
            throw new IllegalArgumentException("Message does not start with the start bytes");
        }
        OceanBinaryProtocolMessage message = new OceanBinaryProtocolMessage();
        message.flags = getShort(stream, 4);
        message.messageType = getInt(stream, 8);
        message.checksumType = stream[22] & 0xFF;
        int immediateLength = stream[23] & 0xFF;
        if (immediateLength > MAX_IMMEDIATE_DATA) {
            throw new IllegalArgumentException("Immediate data length " + immediateLength + " exceeds " + MAX_IMMEDIATE_DATA);
        }
        message.immediateData = Arrays.copyOfRange(stream, 24, 24 + immediateLength);
        message.bytesRemaining = getInt(stream, 40);
        if (message.bytesRemaining < TRAILER_LENGTH) {
            throw new IllegalArgumentException("Bytes remaining " + message.bytesRemaining + " is below "
                    + TRAILER_LENGTH);
        }
        return message;
    }

    /**
     * Reads a whole message: header, payload, checksum and footer. Bytes past the message's end
     * are ignored.
     *
     * @throws IllegalArgumentException when the message is short, its checksum does not match or
     *         its footer is missing
     */
    public static OceanBinaryProtocolMessage parseByteStream(byte[] stream) {
        OceanBinaryProtocolMessage message = parseHeaderFromByteStream(stream);
        int payloadLength = message.bytesRemaining - TRAILER_LENGTH;
        if (stream.length - HEADER_LENGTH < message.bytesRemaining) {
            throw new IllegalArgumentException("Message of " + stream.length + " bytes is shorter than its "
                    + (HEADER_LENGTH + message.bytesRemaining) + " bytes");
        }
        message.payload = Arrays.copyOfRange(stream, HEADER_LENGTH, HEADER_LENGTH + payloadLength);
        int checksumAt = HEADER_LENGTH + payloadLength;
        if (message.checksumType == CHECKSUM_MD5) {
            byte[] expected = md5(stream, checksumAt);
            byte[] found = Arrays.copyOfRange(stream, checksumAt, checksumAt + CHECKSUM_LENGTH);
            if (!Arrays.equals(expected, found)) {
                throw new IllegalArgumentException("Message checksum does not match");
            }
        }
        int footerAt = checksumAt + CHECKSUM_LENGTH;
        for (int i = 0; i < FOOTER_LENGTH; i++) {
            if (stream[footerAt + i] != FOOTER[i]) {
                throw new IllegalArgumentException("Message does not end with the footer");
            }
        }
        return message;
    }

    /** @return the MD5 digest of the first length bytes */
    private static byte[] md5(byte[] stream, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(stream, 0, length);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] b, int at, int value) {
        putShort(b, at, value);
        putShort(b, at + 2, value >> 16);
    }

    private static int getShort(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static int getInt(byte[] b, int at) {
        return getShort(b, at) | getShort(b, at + 2) << 16;
    }
}
