package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * A sample of the 4-20 mA inputs. Payload: byte 0 module index, byte 1 the number of inputs N
 * (at most 2), then from byte 4 one 6-byte slot per input: counts (bytes 0-1) and milliamps as a
 * float (bytes 2-5).
 */
public class IndySample420Response extends DispatchProtocolMessage {

    protected IndyCurrentSample[] samples;

    /**
     * Accepts only message type 5040 with a payload of at least 16 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public IndySample420Response(byte[] message) {
        super(message);
        if (messageType != 5040L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 16) throw new IllegalArgumentException("Payload too short.");

        int count = payload[1] & 0xFF;
        if (count > 2) throw new IllegalArgumentException("Too many samples: " + count);
        samples = new IndyCurrentSample[count];
        for (int i = 0; i < count; i++) {
            samples[i] = new IndyCurrentSample(i, getUnsignedShort(payload, 4 + 6 * i), getFloat(payload, 6 + 6 * i));
        }
    }

    public IndyCurrentSample[] getSamples() {
        return samples;
    }
}
