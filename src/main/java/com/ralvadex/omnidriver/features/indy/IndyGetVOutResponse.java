package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * The settings of the voltage outputs. Payload: byte 0 module index, byte 1 the number of
 * outputs N (at most 4), then from byte 4 one 8-byte slot per output: counts (bytes 0-3) and volts
 * as a float (bytes 4-7).
 */
public class IndyGetVOutResponse extends DispatchProtocolMessage {

    protected IndyVoltageSample[] outputs;

    /**
     * Accepts only message type 5023 with a payload of at least 36 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public IndyGetVOutResponse(byte[] message) {
        super(message);
        if (messageType != 5023L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 36) throw new IllegalArgumentException("Payload too short.");

        int count = payload[1] & 0xFF;
        if (count > 4) throw new IllegalArgumentException("Too many outputs: " + count);
        outputs = new IndyVoltageSample[count];
        for (int i = 0; i < count; i++) {
            outputs[i] = new IndyVoltageSample(i, getInt(payload, 4 + 8 * i), getFloat(payload, 8 + 8 * i));
        }
    }

    public IndyVoltageSample[] getOutputs() {
        return outputs;
    }
}
