package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Sets the output values and output enables of the GPIO lines selected by the mask. Payload
 * (36 bytes): byte 0 module index, bytes 4-7 output value vector, bytes 8-11 output enable
 * vector, bytes 12-15 mask.
 */
public class IndyGPIOSetConfigRequest extends DispatchProtocolMessage {

    public IndyGPIOSetConfigRequest() {
        super();
        messageType = 5011L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setOutputValueVector(int vector) {
        putInt(payload, 4, vector);
    }

    public void setOutputEnableVector(int vector) {
        putInt(payload, 8, vector);
    }

    public void setMask(int mask) {
        putInt(payload, 12, mask);
    }
}
