package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Sets the 4-20 mA output in milliamps; the module converts through its calibration. Payload
 * (36 bytes): byte 0 module index, bytes 4-7 milliamps as a float.
 */
public class IndySet420TxMilliampsRequest extends DispatchProtocolMessage {

    public IndySet420TxMilliampsRequest() {
        super();
        messageType = 5031L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setMilliamps(float milliamps) {
        putFloat(payload, 4, milliamps);
    }
}
