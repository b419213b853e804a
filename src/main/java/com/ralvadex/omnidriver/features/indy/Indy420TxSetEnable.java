package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * Enables or disables the 4-20 mA output. Payload (36 bytes): byte 0 module index, byte 1 1 to
 * enable, 0 to disable.
 */
public class Indy420TxSetEnable extends DispatchProtocolMessage {

    public Indy420TxSetEnable() {
        super();
        messageType = 5033L;
        payload = new byte[36];
    }

    public void setModuleIndex(int moduleIndex) {
        payload[0] = (byte) moduleIndex;
    }

    public void setEnabled(boolean enabled) {
        payload[1] = (byte) (enabled ? 1 : 0);
    }
}
