package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Switches the sensor excitation on or off. Payload (36 bytes): byte 0 module index, byte 1 1
 * for on, 0 for off.
 */
public class IndyExcitationSetEnable extends DispatchProtocolMessage {

    public IndyExcitationSetEnable() {
        super();
        messageType = 5042L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setEnabled(boolean enabled) {
        payload[1] = (byte) (enabled ? 1 : 0);
    }
}
