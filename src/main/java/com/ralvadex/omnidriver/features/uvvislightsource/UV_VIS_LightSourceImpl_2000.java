package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.logging.Level;

/**
 * The USB-ISS-UV/VIS plugged into a full-speed model (USB2000, USB650, USB325): commands out on
 * 0x02, replies in on 0x87. The spectrometer passes the pot commands to the plug-in and reads its
 * pots back, so the lamp states come from the device. A pot at its minimum turns its lamp on, at
 * its maximum off.
 */
public class UV_VIS_LightSourceImpl_2000 extends UV_VIS_LightSourceImpl {

    protected static final byte CMD_SET_POT = 0x78;

    protected static final byte CMD_QUERY_POTS = 0x79;

    protected static final byte CMD_SAVE_POWER_UP_POTS = 0x7A;

    protected static final short POT_MIN = 0;

    protected static final short POT_MAX = 4095;

    private static final short DATA_OUT = 0x02;
    private static final short LOW_SPEED_DATA_IN = 0x87;
    private static final short MAX_PACKET_SIZE = 64;

    public UV_VIS_LightSourceImpl_2000(final USBInterface usbInt) {
        super(usbInt);
        dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, DATA_OUT,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, LOW_SPEED_DATA_IN,
                (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x0);
    }

    /** Reads the pots, so that the intensities start from the device's values. */
    public void initialize() {
        try {
            byte[] pots = getPOTValues();
            intensities[0] = (short) ByteRoutines.makeWord(pots[1], pots[0]);
            intensities[1] = (short) ByteRoutines.makeWord(pots[3], pots[2]);
        } catch (IOException ex) {
            // initialize declares no exception: the failure is only logged
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets a pot: 0 the Vis lamp, 1 the UV lamp, 2 both; the value goes out low byte first.
     */
    public void setPOTValue(int pot, int value) throws IOException {
        synchronized (out) {
            out[0] = CMD_SET_POT;
            out[1] = (byte) pot;
            out[2] = ByteRoutines.getLowByte(value);
            out[3] = ByteRoutines.getHighByte(value);
            usb.bulkOut(dataOutEndPoint, out, 4);
        }
    }

    /** Has the plug-in keep its current pots as the ones its lamps start with at power-up. */
    public void setPowerUpPOTValues() throws IOException {
        synchronized (out) {
            out[0] = CMD_SAVE_POWER_UP_POTS;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    /** @return the Vis and the UV pot, each low byte first */
    public byte[] getPOTValues() throws IOException {
        byte[] pots = new byte[4];
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_QUERY_POTS;
                usb.bulkOut(dataOutEndPoint, out, 1);
                usb.bulkIn(lowSpeedInEndPoint, in, pots.length);
                System.arraycopy(in, 0, pots, 0, pots.length);
            }
        }
        return pots;
    }

    /** Turns the UV lamp on or off. */
    public void setLampOn(boolean lampOn) throws IOException {
        setPOTValue(1, lampOn ? POT_MIN : POT_MAX);
        intensities[1] = lampOn ? POT_MIN : POT_MAX;
    }

    public boolean isLampOn() throws IOException {
        byte[] pots = getPOTValues();
        return ByteRoutines.makeWord(pots[3], pots[2]) == POT_MIN;
    }

    /** Turns the Vis lamp on or off. */
    public void setVisLampOn(boolean lampOn) throws IOException {
        setPOTValue(0, lampOn ? POT_MIN : POT_MAX);
        intensities[0] = lampOn ? POT_MIN : POT_MAX;
    }

    public boolean isVisLampOn() throws IOException {
        byte[] pots = getPOTValues();
        return ByteRoutines.makeWord(pots[1], pots[0]) == POT_MIN;
    }
}
