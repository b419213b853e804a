package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Sets the output values of the GPIO lines selected by the mask. Payload (36 bytes): byte 0
 * module index, bytes 4-7 output value vector, bytes 8-11 mask.
 */
public class IndyGPIOSetValueRequest extends DispatchProtocolMessage {

    public IndyGPIOSetValueRequest() {
        super();
        messageType = 5012L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setOutputValueVector(int vector) {
        putInt(payload, 4, vector);
    }

    public void setMask(int mask) {
        putInt(payload, 8, mask);
    }
}
