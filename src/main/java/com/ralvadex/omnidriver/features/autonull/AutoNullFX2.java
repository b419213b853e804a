/*
 * Drives the AutoNull settings of a device over USB bulk transfers, caching the enabled flag, the
 * temperature-compensation flag, the dark value and the saturation value inherited from
 * AutoNullImpl. Each setter updates its cached field, then writeAutonulling sends all the cached
 * values in one 17-byte command. If that send throws, the setter restores the field.
 * recordSettings sends a two-byte query and parses the 17-byte reply back into the same fields.
 * Both paths lock the shared out buffer, and recordSettings locks in first.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AutoNullFX2 extends AutoNullImpl {

    /**
     * 0x11 (17) is both the slot byte of each command and the bulk length: 2 header bytes plus 15
     * payload bytes.
     */
    public final byte SLOT_AUTONULLING = 0x11;
    private static final short DATA_OUT = 0x01;
    /**
     * 0x81 has the USB direction bit set, so replies are read from an IN endpoint, while 0x01 is
     * the OUT endpoint used for commands.
     */
    private static final short LOW_SPEED_DATA_IN = (short) 0x81;
    private static final short MAX_PACKET_SIZE = 0x200;

    public USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor(
            (byte) 0x07,
            (byte) 0x05,
            DATA_OUT,
            (byte) 0x02,
            MAX_PACKET_SIZE,
            (byte) 0x00);
    public USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor(
            (byte) 0x07,
            (byte) 0x05,
            LOW_SPEED_DATA_IN,
            (byte) 0x02,
            MAX_PACKET_SIZE,
            (byte) 0x00);

    public AutoNullFX2(USBInterface usbInt) {
        super(usbInt);
    }

    public int getDarkValue() {
        return darkValue;
    }

    public void setDarkValue(int darkValue) {
        // previous lets the cache be rolled back, so it keeps the last value that was sent without
        // an exception.
        int previous = this.darkValue;
        this.darkValue = darkValue;
        try {
            writeAutonulling();
        } catch (RuntimeException e) {
            this.darkValue = previous;
            throw e;
        }
    }

    public double getSaturationValue() {
        return saturationValue;
    }

    public void setSaturationValue(double saturationValue) {
        double previous = this.saturationValue;
        this.saturationValue = saturationValue;
        try {
            writeAutonulling();
        } catch (RuntimeException e) {
            this.saturationValue = previous;
            throw e;
        }
    }

    private void writeAutonulling() {
        synchronized (out) {
            // Only bytes 0 to 5 are filled; bytes 6 to 14 stay zero.
            byte[] fullArray = new byte[15];
            fullArray[0] = ByteRoutines.getLowByte((short) enabled);
            fullArray[1] =
                ByteRoutines.getLowByte(
                    (short) temperatureCompensatationEnabled);
            fullArray[2] = ByteRoutines.getLowByte((short) darkValue);
            fullArray[3] = ByteRoutines.getHighByte((short) darkValue);

            // The saturation is truncated to an int and only its low 16 bits go out. For example,
            // 4000.7 becomes 4000 (0x0FA0) and is sent as 0xA0 then 0x0F. The dark value uses the
            // same low-then-high order.
            int reduced = (int) saturationValue;
            fullArray[4] = ByteRoutines.getLowByte((short) reduced);
            fullArray[5] = ByteRoutines.getHighByte((short) reduced);
            try {
                out[0] = 0x06; // set autonulling
                out[1] = SLOT_AUTONULLING;
                System.arraycopy(fullArray, 0, out, 2, 15);
                // An IOException is passed to the caller as an unchecked exception, and the
                // setter restores the previous cached value.
                usb.bulkOut(dataOutEndPoint, out, SLOT_AUTONULLING);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void recordSettings() {
        double temp;

        // Both buffers are held so no other transfer can reuse them between the query and the
        // parse of its reply.
        synchronized (in) {
            synchronized (out) {
                try {
                    out[0] = 0x05; // query autonulling
                    out[1] = SLOT_AUTONULLING;
                    usb.bulkOut(dataOutEndPoint, out, 2);
                    // Make sure we send in the proper size to avoid underflows
                    // or overflows.
                    usb.bulkIn(lowSpeedInEndPoint, in, SLOT_AUTONULLING);

                    enabled = in[2];
                    temperatureCompensatationEnabled = in[3];
                    // The flags sit in in[2] and in[3], and the dark value is read from in[4] and
                    // in[5], the same positions the write layout fills with its low and high
                    // bytes.
                    darkValue =
                        ByteRoutines.makeWord(
                            in[5],
                            in[4]);
                    // The top two bytes are passed as zero, so the saturation read back is built
                    // from in[6] and in[7] alone.
                    temp =
                        (double) ByteRoutines.makeDWord(
                            (byte) 0,
                            (byte) 0,
                            in[7],
                            in[6]);

                    saturationValue = (temp);

                } catch (IOException e) {
                }
            }
        }
    }

    private static String __extern__ =
        "__extern__\n" + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" + "getDarkValue,()I\n" + "setDarkValue,(I)V\n" + "getSaturationValue,()D\n" + "setSaturationValue,(D)V\n" + "recordSettings,()V\n";
}
