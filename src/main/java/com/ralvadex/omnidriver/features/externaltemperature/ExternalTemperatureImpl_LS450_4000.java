/*
 * Only the constructor adds to the base class: it builds the two endpoint descriptors that the
 * inherited temperature read writes its command to and reads its reply from, both with 512-byte
 * packets.
 */
package com.ralvadex.omnidriver.features.externaltemperature;

import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * The LS-450 temperature probe on the high-speed models (USB4000, USB2000+): commands out on 0x01, replies in on 0x81.
 */
public class ExternalTemperatureImpl_LS450_4000 extends ExternalTemperatureImpl_LS450 {
    /**
     * In a USB endpoint address, bit 7 clear means OUT; this is where the one-byte command goes.
     */
    private static final short DATA_OUT = 0x01;

    /**
     * 512 bytes is the high-speed bulk packet maximum, far more than the one-byte command or the
     * two-byte reply need.
     */
    private static final short MAX_PACKET_SIZE = 512;

    /**
     * Bit 7 set marks an IN endpoint, which is why this address is 0x81.
     */
    private static final short LOW_SPEED_DATA_IN = 0x81;

    public ExternalTemperatureImpl_LS450_4000(USBInterface usbInt, LS450_Functions ls450Functions) {
        super(usbInt, ls450Functions);
        // Arguments follow the USB endpoint descriptor fields: length 7, type 5 (endpoint),
        // address, attributes 2 (bulk), packet size and interval 0.
        this.dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);
        // Both endpoints must be set here, because the base class leaves them null and
        // getExternalTemperatureCelsius uses them.
        this.lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN,
                (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }
}
