package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * A spectrometer's data buffer; the subclass of each device talks to it.
 */
public abstract class DataBufferImpl extends USBFeature implements DataBuffer {

    public DataBufferImpl(USBInterface usbInt) {
        super(usbInt);
    }
}
