package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Sets the 4-20 mA output in DAC counts. Payload (36 bytes): byte 0 module index, bytes 4-7
 * counts.
 */
public class IndySet420TxCountsRequest extends DispatchProtocolMessage {

    public IndySet420TxCountsRequest() {
        super();
        messageType = 5030L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setCounts(int counts) {
        putInt(payload, 4, counts);
    }
}
