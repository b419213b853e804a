package com.ralvadex.omnidriver.features;

/**
 * Conversions between the little-endian byte fields of binary-protocol replies and numbers.
 */
public class ByteConversions {

    /**
     * @return the length bytes from offset as an unsigned little-endian number; the first byte
     *         is the least significant
     */
    public static long bytesToLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
