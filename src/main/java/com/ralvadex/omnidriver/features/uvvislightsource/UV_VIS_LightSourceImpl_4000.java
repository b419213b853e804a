package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * The USB-ISS-UV/VIS plugged into a high-speed model (USB4000, USB2000+): the commands of the
 * full-speed models, out on 0x01 and in on 0x81.
 */
public class UV_VIS_LightSourceImpl_4000 extends UV_VIS_LightSourceImpl_2000 {

    private static final short DATA_OUT = 0x01;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;

    public UV_VIS_LightSourceImpl_4000(final USBInterface usbInt) {
        super(usbInt);
        dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, DATA_OUT,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, LOW_SPEED_DATA_IN,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x0);
    }
}
