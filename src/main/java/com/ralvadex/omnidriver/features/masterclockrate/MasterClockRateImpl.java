package com.ralvadex.omnidriver.features.masterclockrate;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Base of the master clock rate features: each model sends the rate in its own command.
 */
public abstract class MasterClockRateImpl extends USBFeature implements MasterClockRate {

    public MasterClockRateImpl(USBInterface usbInt) {
        super(usbInt);
    }
}
