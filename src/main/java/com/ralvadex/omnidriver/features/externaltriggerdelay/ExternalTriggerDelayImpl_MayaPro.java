package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * External trigger delay of the MayaPro family from firmware 3 on: the register counts whole
 * microseconds, over the full 16-bit range.
 */
public class ExternalTriggerDelayImpl_MayaPro extends ExternalTriggerDelayImpl {

    public ExternalTriggerDelayImpl_MayaPro(USBInterface usbInt) {
        super(usbInt);
        countsPerMicrosecond = 1;
    }
}
