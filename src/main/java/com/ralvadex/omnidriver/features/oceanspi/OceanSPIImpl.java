package com.ralvadex.omnidriver.features.oceanspi;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * The SPI port feature of a spectrometer that speaks the binary protocol.
 */
public class OceanSPIImpl extends USBFeature implements OceanSPI
{
    protected OceanBinaryProtocolProvider device;

    public OceanSPIImpl(OceanBinaryProtocolProvider device, USBInterface usbInt)
    {
        super(usbInt);
        this.device = device;
    }
}
