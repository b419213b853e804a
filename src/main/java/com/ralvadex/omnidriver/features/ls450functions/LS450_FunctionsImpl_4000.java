/*
 * Gives the LS-450 plug-in its command and reply endpoints, 0x01 out and 0x81 in with 512-byte
 * packets. The plug-in's coefficients are loaded from EEPROM only after both endpoints are set.
 */
package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * The LS-450 functions on the high-speed models (USB4000, USB2000+): commands out on 0x01,
 * replies in on 0x81.
 */
public class LS450_FunctionsImpl_4000 extends LS450_FunctionsImpl {
    private static final short DATA_OUT = 0x01;

    private static final short MAX_PACKET_SIZE = 512;

    private static final short LOW_SPEED_DATA_IN = 0x81;

    public LS450_FunctionsImpl_4000(USBInterface usbInt, SpectrometerPlugIn plugin) throws IOException {
        super(usbInt, plugin);

        // The descriptor follows the standard USB endpoint layout: length 7, type 5 (endpoint),
        // the address, attribute 2 (bulk), the packet size and interval 0. In 0x81 the high bit
        // marks an IN endpoint.
        this.dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte)
                0);
        this.lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

        // load all coefficients
        super.loadLS450CoefficientsFromEEPROM();
    }
}
