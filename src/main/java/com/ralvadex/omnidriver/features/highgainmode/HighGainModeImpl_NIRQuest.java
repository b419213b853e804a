package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * High gain mode of the NIRQuest and Flame-NIR: the same 0x0C command, sent on their data-out
 * endpoint 0x01. The power-on default stays in info slot 17.
 */
public class HighGainModeImpl_NIRQuest extends HighGainModeImpl {

    private static final short DATA_OUT = 0x01;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;

    public HighGainModeImpl_NIRQuest(USBInterface usb, Spectrometer spec) {
        super(usb, spec);
        dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, DATA_OUT, (byte) 0x02,
                MAX_PACKET_SIZE, (byte) 0x0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, LOW_SPEED_DATA_IN,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x0);
    }

    /** Sends 0x0C and the gain (0 low, 1 high) as a 16-bit little-endian value. */
    public void setHighGain(boolean gain) throws IOException {
        synchronized (out) {
            int value = gain ? 1 : 0;
            out[0] = (byte) 0x0C;
            out[1] = ByteRoutines.getLowByte(value);
            out[2] = ByteRoutines.getHighByte(value);
            usb.bulkOut(dataOutEndPoint, out, 3);
            logger.fine("InGaAs detector gain mode set to (0:Low, 1:High): " + value);
        }
    }
}
