package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * Hardware trigger of the FPGA devices: the trigger mode command goes out on their data-out
 * endpoint 0x01.
 */
public class HardwareTriggerImplFPGA extends HardwareTriggerImpl {

    private static final short DATA_OUT = 0x01;

    private static final short MAX_PACKET_SIZE = 512;

    public HardwareTriggerImplFPGA(USBInterface usbInt, ExternalTriggerMode[] supportedModes) {
        super(usbInt, supportedModes);
        dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, DATA_OUT, (byte) 0x02,
                MAX_PACKET_SIZE, (byte) 0x00);
    }
}
