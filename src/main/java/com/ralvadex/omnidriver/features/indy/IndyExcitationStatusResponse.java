package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

/**
 * The state of the sensor excitation. Payload: byte 0 on (nonzero) or off, byte 1 the voltage
 * in whole volts.
 */
public class IndyExcitationStatusResponse extends DispatchProtocolMessage {

    protected boolean enabled;
    protected float voltage;

    /**
     * Accepts only message type 5041 with a payload of at least 4 bytes; otherwise throws
     * IllegalArgumentException.
     */
    public IndyExcitationStatusResponse(byte[] message) {
        super(message);
        if (messageType != 5041L) throw new IllegalArgumentException("Wrong message type.");
        if (payload.length < 4) throw new IllegalArgumentException("Payload too short.");

        enabled = payload[0] != 0;
        voltage = payload[1] & 0xFF;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getVoltage() {
        return voltage;
    }
}
