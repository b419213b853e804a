/*
 * Performs I2C reads and writes by sending command bytes on dataOutEndPoint and, for reads, taking
 * the reply from lowSpeedInEndPoint. Both endpoints stay null here until a subclass sets them.
 * Each exchange locks the out and in buffers inherited from USBFeature so that no other command
 * can use them in the middle of it.
 */
package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * I2C access through command bytes: 0x60 reads (address, count), answered by the bytes read;
 * 0x61 writes (address, count, bytes). Subclasses set the endpoints of their device.
 */
public class I2CBusImpl extends USBFeature implements I2CBus, GUIProvider {

    protected static final byte CMD_I2C_READ = 0x60;

    protected static final byte CMD_I2C_WRITE = 0x61;

    protected String featurePath = "i2cbus.I2CBusPanel";

    protected USBEndpointDescriptor dataOutEndPoint = null;

    protected USBEndpointDescriptor lowSpeedInEndPoint = null;

    public I2CBusImpl(USBInterface usbInt) {
        super(usbInt);
    }

    public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
        synchronized (out) {
            // Both buffers stay locked from the request to the reply, always taking out before in;
            // keeping that order in other code that takes both locks avoids deadlock.
            synchronized (in) {
                out[0] = CMD_I2C_READ;
                out[1] = address;
                out[2] = numBytes;
                usb.bulkOut(dataOutEndPoint, out, 3);
                // The count is read unsigned, so numBytes (byte) 0xC8 reads 200 bytes rather than
                // -56, and a count of 0 gives an empty array.
                byte[] data = new byte[numBytes & 0xFF];
                usb.bulkIn(lowSpeedInEndPoint, in, data.length);
                System.arraycopy(in, 0, data, 0, data.length);
                return data;
            }
        }
    }

    public int setI2CBytes(byte address, byte numBytes, byte[] buffer) throws IOException {
        // Writes the smaller of the unsigned count and the buffer length: numBytes 10 with a
        // 4-byte buffer writes 4 bytes and returns 4. out must hold length plus 3 bytes.
        int length = Math.min(numBytes & 0xFF, buffer.length);
        synchronized (out) {
            out[0] = CMD_I2C_WRITE;
            out[1] = address;
            // The header carries the clamped length, not numBytes, so it matches the bytes
            // actually sent.
            out[2] = (byte) length;
            System.arraycopy(buffer, 0, out, 3, length);
            usb.bulkOut(dataOutEndPoint, out, length + 3);
        }
        return length;
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
