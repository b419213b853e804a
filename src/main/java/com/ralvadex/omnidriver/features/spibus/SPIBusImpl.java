/*
 * Sends one SPI transfer per call. A packet of the command, a count byte and the data goes out on
 * the bulk OUT endpoint. The same number of bytes is then read from the bulk IN endpoint and
 * copied into a new array. The shared out and in buffers are both held for the whole exchange,
 * locked out then in as the plug-in query also does.
 */
package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * SPI transfers through command 0x62 (count, bytes to send), answered by as many bytes read
 * back from the bus. The endpoints are those of the FPGA devices unless a subclass sets others.
 */
public class SPIBusImpl extends USBFeature implements SPIBusGUIProvider {

    protected static final byte CMD_SPI_TRANSFER = 0x62;

    protected String featurePath = "spibus.SPIBusPanel";

    /**
     * These are protected fields, so a subclass can swap in a model's own endpoints before any
     * transfer.
     */
    protected USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor((byte) 7, (byte) 5, (short) 0x01, (byte) 0x2, (short) 512, (byte) 0);

    protected USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor((byte) 7, (byte) 5, (short) 0x81, (byte) 0x2, (short) 512, (byte) 0);

    public SPIBusImpl(USBInterface usbInt) {
        super(usbInt);
    }

    public byte[] getSPIBytes(byte[] dataToSend, int byteCount) throws IOException {
        // For example, byteCount 4 with three bytes of data sends and reads 3 bytes.
        int length = Math.min(byteCount, dataToSend.length);
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_SPI_TRANSFER;
                // The count byte can hold lengths 0 to 255, and the out buffer must have room for
                // length plus two bytes.
                out[1] = (byte) length;
                System.arraycopy(dataToSend, 0, out, 2, length);
                usb.bulkOut(dataOutEndPoint, out, length + 2);
                byte[] received = new byte[length];
                // The reply is read into the shared in buffer and copied out before the lock is
                // released, so the returned array is the caller's own.
                usb.bulkIn(lowSpeedInEndPoint, in, length);
                System.arraycopy(in, 0, received, 0, length);
                return received;
            }
        }
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
