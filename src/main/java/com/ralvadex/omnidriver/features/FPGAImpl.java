package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Feature of a device with an FPGA: reads and writes its 16-bit registers (see FPGARegisters).
 * Command 0x6A writes a register (address, value low byte, high byte); command 0x6B reads one,
 * answered by the address and the value, low byte first.
 */
public class FPGAImpl extends USBFeature {

    protected static final byte CMD_WRITE_REGISTER = 0x6A;

    protected static final byte CMD_READ_REGISTER = 0x6B;

    protected USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) 0x01, (byte) 0x02, (short) 512, (byte) 0x00);

    protected USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) 0x81, (byte) 0x02, (short) 512, (byte) 0x00);

    public FPGAImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /** @return the 16-bit value of the register */
    public int getFPGA(byte register) throws IOException {
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_READ_REGISTER;
                out[1] = register;
                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, 3);
                return ByteRoutines.makeWord(in[2], in[1]);
            }
        }
    }

    /** Writes the low 16 bits of the value to the register. */
    public void setFPGA(byte register, int value) throws IOException {
        synchronized (out) {
            out[0] = CMD_WRITE_REGISTER;
            out[1] = register;
            out[2] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(value));
            out[3] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(value));
            usb.bulkOut(dataOutEndPoint, out, 4);
        }
    }
}
