/*
 * Sets up LS450 functions over fixed bulk endpoints, then reads the coefficients from EEPROM while
 * constructing.
 */
package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class LS450_FunctionsImpl_2000 extends LS450_FunctionsImpl {
    private static final short DATA_OUT = 0x02;

    private static final short MAX_PACKET_SIZE = 64;

    private static final short LOW_SPEED_DATA_IN = 0x87;

    public LS450_FunctionsImpl_2000(USBInterface usbInt, SpectrometerPlugIn plugin) throws IOException {
        super(usbInt, plugin);

        // Arguments follow USB endpoint descriptor order: length 7, type 5 (endpoint), address,
        // attributes 2 (bulk), 64-byte max packet, interval 0; address 0x02 is OUT endpoint 2 and
        // 0x87 is IN endpoint 7.
        this.dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte)
                0);
        this.lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

        // load all coefficients
        super.loadLS450CoefficientsFromEEPROM();
    }
}
