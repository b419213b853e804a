package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * The state of the GPIO lines, one bit per line. Payload: bytes 0-3 module index, bytes 4-7
 * input values, bytes 8-11 output values, bytes 12-15 output enables, bytes 16-23 reserved.
 */
public class IndyGPIOStatusResponse extends DispatchProtocolMessage {

    protected int inputValueVector;
    protected int outputValueVector;
    protected int outputEnableVector;

    /**
     * Accepts only message type 5010 with a payload of at least 24 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public IndyGPIOStatusResponse(byte[] message) {
        super(message);
        if (messageType != 5010L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 24) throw new IllegalArgumentException("Payload too short.");

        inputValueVector = getInt(payload, 4);
        outputValueVector = getInt(payload, 8);
        outputEnableVector = getInt(payload, 12);
    }

    public int getInputValueVector() {
        return inputValueVector;
    }

    public int getOutputValueVector() {
        return outputValueVector;
    }

    public int getOutputEnableVector() {
        return outputEnableVector;
    }
}
