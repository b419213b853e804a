package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * The calibration points of the 4-20 mA output. Payload: bytes 0-3 counts at 4 mA, bytes 4-7
 * counts at 20 mA.
 */
public class Indy420TxCalResponse extends DispatchProtocolMessage {

    protected int countsAt4mA;
    protected int countsAt20mA;

    /**
     * Accepts only message type 5061 with a payload of at least 8 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public Indy420TxCalResponse(byte[] message) {
        super(message);
        if (messageType != 5061L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 8) throw new IllegalArgumentException("Payload too short.");

        countsAt4mA = getInt(payload, 0);
        countsAt20mA = getInt(payload, 4);
    }

    public int getCountsAt4mA() {
        return countsAt4mA;
    }

    public int getCountsAt20mA() {
        return countsAt20mA;
    }
}
