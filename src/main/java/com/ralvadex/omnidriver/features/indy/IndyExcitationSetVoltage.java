package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Chooses the sensor excitation voltage. Payload (36 bytes): byte 0 module index, bytes 4-7
 * volts as a float.
 */
public class IndyExcitationSetVoltage extends DispatchProtocolMessage {

    public IndyExcitationSetVoltage() {
        super();
        messageType = 5043L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setVoltage(float volts) {
        putFloat(payload, 4, volts);
    }
}
