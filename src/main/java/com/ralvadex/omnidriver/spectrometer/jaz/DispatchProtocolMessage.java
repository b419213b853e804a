package com.ralvadex.omnidriver.spectrometer.jaz;

/**
 * A message of the dispatch protocol, in which the Jaz passes requests to the services of its
 * modules and their replies back (the Indy modules answer at address 5000, and a reply carries
 * the message type of its request).
 *
 * A message is a 60-byte header, the payload and a 4-byte checksum, so it is always 64 bytes
 * longer than its payload. Every number is an unsigned little-endian value:
 *
 * <pre>
 *  0- 1  start bytes 0xA5 0x5A
 *  2- 3  protocol version, 1
 *  4- 7  length of the whole message
 *  8-11  address of the receiver (to)
 * 12-15  address of the sender (from)
 * 16-19  message type
 * 20-23  payload length
 * 24-59  reserved, zero
 * 60-    payload
 * last 4 checksum: the sum of every byte before it, modulo 2^32
 * </pre>
 *
 * Parsing reads the declared length only, so a buffer longer than the message may be given; a
 * message that breaks any of these rules is refused with IllegalArgumentException.
 */
public class DispatchProtocolMessage {

    public static final int HEADER_LENGTH = 60;

    public static final int CHECKSUM_LENGTH = 4;

    protected static final byte START_BYTE_0 = (byte) 0xA5;

    protected static final byte START_BYTE_1 = (byte) 0x5A;

    protected static final int PROTOCOL_VERSION = 1;

    protected long to = 0;

    protected long from = 0;

    protected long messageType = 0;

    protected byte[] payload = new byte[0];

    public DispatchProtocolMessage() {
    }

    /**
     * Parses a message from the start of the bytes.
     *
     * @throws IllegalArgumentException when the bytes hold no valid message
     */
    public DispatchProtocolMessage(byte[] message) {
        if (message == null || message.length < HEADER_LENGTH + CHECKSUM_LENGTH) {
            throw new IllegalArgumentException("Message too short.");
        }
        if (message[0] != START_BYTE_0 || message[1] != START_BYTE_1) {
            throw new IllegalArgumentException("Bad start bytes.");
        }
        long length = getUnsignedInt(message, 4);
        if (length < HEADER_LENGTH + CHECKSUM_LENGTH || length > message.length) {
            throw new IllegalArgumentException("Bad message length " + length + ".");
        }
        long payloadLength = getUnsignedInt(message, 20);
        if (payloadLength != length - HEADER_LENGTH - CHECKSUM_LENGTH) {
            throw new IllegalArgumentException("Payload length " + payloadLength
                    + " does not match message length " + length + ".");
        }
        int checksumOffset = (int) length - CHECKSUM_LENGTH;
        if (getUnsignedInt(message, checksumOffset) != checksum(message, checksumOffset)) {
            throw new IllegalArgumentException("Bad checksum.");
        }
        to = getUnsignedInt(message, 8);
        from = getUnsignedInt(message, 12);
        messageType = getUnsignedInt(message, 16);
        payload = new byte[(int) payloadLength];
        System.arraycopy(message, HEADER_LENGTH, payload, 0, payload.length);
    }

    public void setTo(long to) {
        this.to = to;
    }

    public long getMessageType() {
        return messageType;
    }

    public void setMessageType(long messageType) {
        this.messageType = messageType;
    }

    /** A null payload is sent as an empty one. */
    public void setPayload(byte[] payload) {
        this.payload = (payload == null) ? new byte[0] : payload;
    }

    /** @return the message as it goes to the device, with its length and checksum filled in */
    public byte[] toByteStream() {
        int length = HEADER_LENGTH + payload.length + CHECKSUM_LENGTH;
        byte[] message = new byte[length];
        message[0] = START_BYTE_0;
        message[1] = START_BYTE_1;
        message[2] = (byte) PROTOCOL_VERSION;
        putInt(message, 4, length);
        putInt(message, 8, to);
        putInt(message, 12, from);
        putInt(message, 16, messageType);
        putInt(message, 20, payload.length);
        System.arraycopy(payload, 0, message, HEADER_LENGTH, payload.length);
        putInt(message, length - CHECKSUM_LENGTH, checksum(message, length - CHECKSUM_LENGTH));
        return message;
    }

    public String toString() {
        return "Dispatch message type " + messageType + " to " + to + " from " + from
                + ", payload " + payload.length + " bytes";
    }

    /** @return the sum of the first count bytes, modulo 2^32 */
    protected static long checksum(byte[] message, int count) {
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += message[i] & 0xFF;
        }
        return sum & 0xFFFFFFFFL;
    }

    protected static long getUnsignedInt(byte[] data, int offset) {
        return getInt(data, offset) & 0xFFFFFFFFL;
    }

    protected static int getInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    protected static void putInt(byte[] data, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }

    protected static float getFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(getInt(data, offset));
    }

    protected static void putFloat(byte[] data, int offset, float value) {
        putInt(data, offset, Float.floatToIntBits(value));
    }

    protected static int getUnsignedShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }
}
