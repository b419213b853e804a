package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Hardware trigger through binary-protocol messages: the mode goes out as one byte, the message
 * type the Blaze also uses, and is kept once the device acknowledged it.
 */
public class HardwareTriggerImpl_OBP extends HardwareTriggerImpl {

    protected static final int SET_TRIGGER_MODE = 0x110110;

    protected OceanBinaryProtocolProvider device;

    private Integer currentMode = null;

    /** Offers the four modes that ExternalTriggerMode names. */
    public HardwareTriggerImpl_OBP(OceanBinaryProtocolProvider device, USBInterface usbInt) {
        super(usbInt, new ExternalTriggerMode[] { new ExternalTriggerMode(ExternalTriggerMode.TRIGGER_MODE_NORMAL),
                new ExternalTriggerMode(ExternalTriggerMode.TRIGGER_MODE_SOFTWARE),
                new ExternalTriggerMode(ExternalTriggerMode.TRIGGER_MODE_SYNCHRONIZATION),
                new ExternalTriggerMode(ExternalTriggerMode.TRIGGER_MODE_HARDWARE) });
        this.device = device;
    }

    /** @return the mode last acknowledged; null before the first */
    public Integer getExternalTriggerMode() {
        return currentMode;
    }

    public void setExternalTriggerMode(int mode) throws IOException {
        if (!device.sendCommandToDevice(SET_TRIGGER_MODE, new byte[] { (byte) mode })) {
            throw new IOException("Failed to set trigger mode.");
        }
        currentMode = Integer.valueOf(mode);
    }
}
