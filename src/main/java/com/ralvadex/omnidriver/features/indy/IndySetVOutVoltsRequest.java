package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Sets a voltage output in volts; the module converts to counts. Payload (36 bytes): byte 0
 * module index, byte 1 output channel, bytes 4-7 volts as a float.
 */
public class IndySetVOutVoltsRequest extends DispatchProtocolMessage {

    public IndySetVOutVoltsRequest() {
        super();
        messageType = 5022L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setChannel(int channel) {
        payload[1] = (byte) channel;
    }

    public void setVolts(float volts) {
        putFloat(payload, 4, volts);
    }
}
