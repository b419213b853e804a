package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Stores both calibration points of the 4-20 mA output. Payload (36 bytes): byte 0 module
 * index, bytes 4-7 counts at 4 mA, bytes 8-11 counts at 20 mA.
 */
public class Indy420TxSetCalibration extends DispatchProtocolMessage {

    public Indy420TxSetCalibration() {
        super();
        messageType = 5060L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setCountsAt4mA(int counts) {
        putInt(payload, 4, counts);
    }

    public void setCountsAt20mA(int counts) {
        putInt(payload, 8, counts);
    }
}
