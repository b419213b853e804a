/*
 * Sets the two endpoints that the base I2C class leaves null. The inherited read and write
 * commands then go out on endpoint 0x01, and read replies come back on 0x81, both with a 512-byte
 * maximum packet size.
 */
package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * I2C bus of the FPGA devices, reached on their endpoints 0x01 and 0x81.
 */
public class I2CBusImplFPGA extends I2CBusImpl {

    private static final short DATA_OUT = 0x01;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;

    public I2CBusImplFPGA(USBInterface usbInt) {
        super(usbInt);
        dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, DATA_OUT, (byte) 0x02,
                MAX_PACKET_SIZE, (byte) 0x00);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, LOW_SPEED_DATA_IN,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
    }
}
