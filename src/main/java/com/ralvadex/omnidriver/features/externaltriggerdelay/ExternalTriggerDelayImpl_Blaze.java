package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * External trigger delay through a binary-protocol command, in microseconds (one count per
 * microsecond), from 0 to 60 s.
 */
public class ExternalTriggerDelayImpl_Blaze extends ExternalTriggerDelayImpl {

    protected static final int SET_TRIGGER_DELAY = 0x110510;

    protected OceanBinaryProtocolProvider device;

    public ExternalTriggerDelayImpl_Blaze(OceanBinaryProtocolProvider device, USBInterface usbInt) {
        super(usbInt);
        this.device = device;
        delayMaximum = 60000000;
        countsPerMicrosecond = 1;
    }

    /** Sends the delay, least significant byte first; values outside the limits are refused. */
    public void setExternalTriggerDelay(int counts) throws IOException {
        if (counts < getExternalTriggerDelayMinimum() || counts > getExternalTriggerDelayMaximum()) {
            throw new IllegalArgumentException("External trigger delay " + counts + " is outside "
                    + getExternalTriggerDelayMinimum() + " - " + getExternalTriggerDelayMaximum());
        }
        byte[] data = { (byte) counts, (byte) (counts >> 8), (byte) (counts >> 16), (byte) (counts >> 24) };
        if (!device.sendCommandToDevice(SET_TRIGGER_DELAY, data)) {
            throw new IOException("Failed to set external trigger delay.");
        }
        delay = Integer.valueOf(counts);
    }
}
