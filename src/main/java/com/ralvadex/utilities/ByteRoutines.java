package com.ralvadex.utilities;

/**
 * Byte and word helpers for building and reading device commands.
 * Words are 16 bits, double words 32 bits.
 */
public class ByteRoutines {

    public static byte getLowByte(int word) {
        return (byte) (word & 0xFF);
    }

    public static byte getHighByte(int word) {
        return (byte) ((word >> 8) & 0xFF);
    }

    public static int getLowWord(int dword) {
        return dword & 0xFFFF;
    }

    public static int getHighWord(int dword) {
        return (dword >>> 16) & 0xFFFF;
    }

    /** @return the unsigned value of a byte */
    public static short byteToShort(byte b) {
        return (short) (b & 0xFF);
    }

    /** Builds an unsigned word from its high and low bytes. */
    public static int makeWord(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Builds an unsigned word from its low and high bytes (little-endian order). */
    public static int makeWordLE(byte low, byte high) {
        return makeWord(high, low);
    }

    /** Builds a double word from its bytes, most significant first. */
    public static int makeDWord(byte b3, byte b2, byte b1, byte b0) {
        return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }

    /** Builds a double word from its high and low words. */
    public static int makeDWord(short high, short low) {
        return ((high & 0xFFFF) << 16) | (low & 0xFFFF);
    }

    /** Builds a double word from its bytes, least significant first. */
    public static int makeDWordLE(byte b0, byte b1, byte b2, byte b3) {
        return makeDWord(b3, b2, b1, b0);
    }

    /**
     * Builds a signed value from its two bytes, least significant first, each widened to a short
     * (as a reply's two-byte fields are read): the high byte keeps its sign, so bytes 0x38 0xFF
     * give -200.
     */
    public static int makeDWordLE(short low, short high) {
        return (high << 8) | (low & 0xFF);
    }
}
