package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * A sample of the voltage inputs. Payload: byte 0 module index, byte 1 the number of inputs N
 * (at most 16), then from byte 4 one 6-byte slot per input: counts (bytes 0-1) and volts as a
 * float (bytes 2-5).
 */
public class IndySampleVResponse extends DispatchProtocolMessage {

    protected IndyVoltageSample[] samples;

    /**
     * Accepts only message type 5020 with a payload of at least 100 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public IndySampleVResponse(byte[] message) {
        super(message);
        if (messageType != 5020L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 100) throw new IllegalArgumentException("Payload too short.");

        int count = payload[1] & 0xFF;
        if (count > 16) throw new IllegalArgumentException("Too many samples: " + count);
        samples = new IndyVoltageSample[count];
        for (int i = 0; i < count; i++) {
            samples[i] = new IndyVoltageSample(i, getUnsignedShort(payload, 4 + 6 * i), getFloat(payload, 6 + 6 * i));
        }
    }

    public IndyVoltageSample[] getSamples() {
        return samples;
    }
}
