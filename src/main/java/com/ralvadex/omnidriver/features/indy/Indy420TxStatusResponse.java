package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * The state of the 4-20 mA output. Payload: byte 0 module index, byte 1 energized, byte 2
 * enabled (nonzero for true), bytes 4-7 counts, bytes 8-11 milliamps as a float.
 */
public class Indy420TxStatusResponse extends DispatchProtocolMessage {

    protected int moduleIndex;
    protected boolean energized;
    protected boolean enabled;
    protected int counts;
    protected float milliamps;

    /**
     * Accepts only message type 5032 with a payload of at least 12 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public Indy420TxStatusResponse(byte[] message) {
        super(message);
        if (messageType != 5032L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 12) throw new IllegalArgumentException("Payload too short.");

        moduleIndex = payload[0] & 0xFF;
        energized = payload[1] != 0;
        enabled = payload[2] != 0;
        counts = getInt(payload, 4);
        milliamps = getFloat(payload, 8);
    }

    public int getModuleIndex() {
        return moduleIndex;
    }

    public boolean isEnergized() {
        return energized;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCounts() {
        return counts;
    }

    public float getMilliamps() {
        return milliamps;
    }
}
