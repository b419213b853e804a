/*
 * Checks the byte frame DispatchProtocolMessage writes and parses, which frames it refuses, and
 * how the Indy replies built on it check their message type and payload. message builds a frame
 * addressed to 5000 with a given type and payload and returns its bytes. Each test parses those
 * bytes back, sometimes after changing a byte, cutting the array or embedding it in a longer
 * buffer.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvadex.omnidriver.features.indy.IndyModuleCountResponse;
import com.ralvadex.omnidriver.features.indy.IndySampleVResponse;
import com.ralvadex.omnidriver.features.indy.IndyVoltageSample;
import org.junit.jupiter.api.Test;

/** The framing rules of the dispatch messages that carry the Indy requests and replies. */
class DispatchProtocolMessageTest {

    /**
     * Builds a frame addressed to 5000 and returns its encoded bytes.
     */
    static byte[] message(long type, byte[] payload) {
        DispatchProtocolMessage message = new DispatchProtocolMessage();
        message.setTo(5000L);
        message.setMessageType(type);
        message.setPayload(payload);
        return message.toByteStream();
    }

    @Test
    void messageReadsOnlyItsDeclaredLength() {
        // Type 0xFFFFFFF0 fills all four bytes; held in a long it stays positive, above
        // Integer.MAX_VALUE.
        byte[] bytes = message(0xFFFFFFF0L, new byte[] { 1, 2, 3 });
        // A 3-byte payload gives 67 bytes, so 64 bytes of framing surround the payload.
        assertEquals(67, bytes.length);
        assertEquals((byte) 0xF0, bytes[16]); // message type, low byte first

        // a reused receive buffer holds older bytes after the message
        byte[] buffer = new byte[164];
        // Filling with 0x77 makes the bytes after the message nonzero, unlike a new array.
        java.util.Arrays.fill(buffer, (byte) 0x77);
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        // The parse succeeds with the right type, so the 97 trailing bytes of the 164-byte buffer
        // are ignored.
        DispatchProtocolMessage parsed = new DispatchProtocolMessage(buffer);
        assertEquals(0xFFFFFFF0L, parsed.getMessageType());
    }

    @Test
    void malformedMessagesAreRefused() {
        // A 4-byte payload gives a 68-byte good frame.
        byte[] good = message(5000, new byte[4]);

        byte[] badStart = good.clone();
        // A zero first byte no longer starts a message.
        badStart[0] = 0;
        byte[] badChecksum = good.clone();
        // Byte 61 is changed without updating the checksum.
        badChecksum[61]++;
        byte[] longerThanBuffer = good.clone();
        // Byte 4 is raised so the frame claims more bytes than the array holds.
        longerThanBuffer[4]++;
        // The frame is cut to 63 of its 68 bytes.
        byte[] truncated = java.util.Arrays.copyOf(good, 63);

        for (byte[] bytes : new byte[][] { badStart, badChecksum, longerThanBuffer, truncated }) {
            // Every altered frame must throw IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> new DispatchProtocolMessage(bytes));
        }
    }

    @Test
    void repliesCheckTheirTypeAndPayload() {
        // Type 5000 with payload 3,0,0,0, read low byte first, gives 3 modules.
        assertEquals(3, new IndyModuleCountResponse(message(5000, new byte[] { 3, 0, 0, 0 })).getNumberOfModules());
        // The same payload under type 5001 is refused.
        assertThrows(IllegalArgumentException.class,
                () -> new IndyModuleCountResponse(message(5001, new byte[] { 3, 0, 0, 0 })));
        // A 2-byte payload is too short for the module count.
        assertThrows(IllegalArgumentException.class,
                () -> new IndyModuleCountResponse(message(5000, new byte[] { 3, 0 })));

        byte[] payload = new byte[100];
        payload[1] = 2; // two inputs: counts low byte first, then volts as a float
        // Bytes 10 and 11 hold 0x34 then 0x12, so input 1 reads 0x1234 counts.
        payload[10] = (byte) 0x34;
        payload[11] = (byte) 0x12;
        int volts = Float.floatToIntBits(2.5f);
        // Writes the float bits of 2.5 low byte first into bytes 12 to 15.
        for (int i = 0; i < 4; i++) {
            payload[12 + i] = (byte) (volts >> (8 * i));
        }
        IndyVoltageSample[] samples = new IndySampleVResponse(message(5020, payload)).getSamples();
        assertEquals(2, samples.length);
        // The second sample carries index 1.
        assertEquals(1, samples[1].getIndex());
        assertEquals(0x1234, samples[1].getCounts());

        payload[1] = 17; // more inputs than the payload has room for
        // Seventeen inputs do not fit in 100 bytes, so the reply is refused.
        assertThrows(IllegalArgumentException.class, () -> new IndySampleVResponse(message(5020, payload)));
    }
}
