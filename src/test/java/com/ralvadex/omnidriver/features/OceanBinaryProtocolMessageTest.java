/*
 * Builds messages, turns them into bytes with toByteStream and parses them back. Up to 16 bytes of
 * immediate data ride inside a 64-byte frame, while larger data is appended as a payload. Parsing
 * must reject bad input with IllegalArgumentException: a changed byte, a zeroed footer, a
 * cut-short stream, a wrong first byte or a buffer too short for a header.
 */
package com.ralvadex.omnidriver.features;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The framing rules of the binary protocol messages. */
class OceanBinaryProtocolMessageTest {

    /**
     * Fills 1..n, so no data byte is zero and shifted or dropped bytes show up in comparisons.
     */
    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i + 1);
        }
        return b;
    }

    @Test
    void dataUpTo16BytesTravelsInTheHeaderAndLongerDataAsPayload() {
        OceanBinaryProtocolMessage small = new OceanBinaryProtocolMessage();
        small.setMessageType(0x180111);
        small.setAckRequestedFlag();
        small.setImmediateData(bytes(16));
        byte[] stream = small.toByteStream();
        // Sixteen bytes of immediate data still make only the 64-byte frame, with no payload.
        assertEquals(64, stream.length);
        OceanBinaryProtocolMessage parsed = OceanBinaryProtocolMessage.parseByteStream(stream);
        assertEquals(0x180111, parsed.getMessageType());
        assertEquals(20, parsed.getBytesRemaining());
        assertArrayEquals(bytes(16), parsed.getData());

        OceanBinaryProtocolMessage large = new OceanBinaryProtocolMessage();
        large.setMessageType(0x101000);
        large.setPayload(bytes(17));
        stream = large.toByteStream();
        assertEquals(64 + 17, stream.length);
        parsed = OceanBinaryProtocolMessage.parseHeaderFromByteStream(Arrays.copyOf(stream, 64));
        // 37 = 20 + 17: the 20 counted for a message without a payload, plus the 17 payload bytes.
        assertEquals(37, parsed.getBytesRemaining());
        assertArrayEquals(bytes(17), OceanBinaryProtocolMessage.parseByteStream(stream).getData());
        // Seventeen bytes are one too many for immediate data.
        assertThrows(IllegalArgumentException.class, () -> small.setImmediateData(bytes(17)));
    }

    @Test
    void corruptOrShortMessagesAreRefused() {
        OceanBinaryProtocolMessage message = new OceanBinaryProtocolMessage();
        message.setMessageType(0x100);
        message.setPayload(bytes(40));
        byte[] good = message.toByteStream();

        byte[] flipped = good.clone();
        flipped[50] ^= 1; // payload changed after the checksum was made
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> OceanBinaryProtocolMessage.parseByteStream(flipped));
        assertTrue(e.getMessage().contains("checksum"), e.getMessage());

        byte[] noFooter = good.clone();
        // Zeroing the last byte breaks the footer.
        noFooter[noFooter.length - 1] = 0;
        assertThrows(IllegalArgumentException.class, () -> OceanBinaryProtocolMessage.parseByteStream(noFooter));
        // the header announces more bytes than arrived
        assertThrows(IllegalArgumentException.class,
                () -> OceanBinaryProtocolMessage.parseByteStream(Arrays.copyOf(good, good.length - 1)));
        byte[] badStart = good.clone();
        // Zeroing the first byte breaks the start of the header.
        badStart[0] = 0;
        assertThrows(IllegalArgumentException.class, () -> OceanBinaryProtocolMessage.parseHeaderFromByteStream(badStart));
        // 43 bytes are fewer than the 64 a header needs.
        assertThrows(IllegalArgumentException.class,
                () -> OceanBinaryProtocolMessage.parseHeaderFromByteStream(new byte[43]));
    }
}
