package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Sets a voltage output in DAC counts. Payload (36 bytes): byte 0 module index, byte 1 output
 * channel, bytes 4-7 counts.
 */
public class IndySetVOutCountsRequest extends DispatchProtocolMessage {

    public IndySetVOutCountsRequest() {
        super();
        messageType = 5021L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setChannel(int channel) {
        payload[1] = (byte) channel;
    }

    public void setCounts(int counts) {
        putInt(payload, 4, counts);
    }
}
