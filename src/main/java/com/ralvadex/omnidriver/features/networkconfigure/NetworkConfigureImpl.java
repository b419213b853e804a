package com.ralvadex.omnidriver.features.networkconfigure;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Network configuration of a spectrometer; the subclass of each device talks to it.
 */
public abstract class NetworkConfigureImpl extends USBFeature implements NetworkConfigure {

    public NetworkConfigureImpl(USBInterface usbInt) {
        super(usbInt);
    }
}
