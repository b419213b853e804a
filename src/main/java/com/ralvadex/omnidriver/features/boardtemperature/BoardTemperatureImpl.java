package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Board temperature of the FPGA devices that have a board thermometer (USB4000, USB2000+ family):
 * command 0x6C, the first free one after the FPGA register commands, is answered by the
 * temperature as signed 16-bit little-endian tenths of a degree Celsius, as the cooler
 * commands read theirs.
 */
public class BoardTemperatureImpl extends FPGAImpl implements BoardTemperature {

    protected static final byte CMD_READ_BOARD_TEMPERATURE = 0x6C;

    public BoardTemperatureImpl(USBInterface usbInt) {
        super(usbInt);
    }

    public double getBoardTemperatureCelsius() throws IOException {
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_READ_BOARD_TEMPERATURE;
                usb.bulkOut(dataOutEndPoint, out, 1);
                usb.bulkIn(lowSpeedInEndPoint, in, 2);
                return (short) ((in[0] & 0xFF) | (in[1] << 8)) / 10.0;
            }
        }
    }
}
