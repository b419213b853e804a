// Stand-in for a spectrometer of the command-byte family (see README): one command byte and its
// parameters per transfer, replies queued for the next read, spectra as 16-bit little-endian
// counts and a 0x69 sync byte.
package com.ralvadex.uniusb;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommandByteDevice extends SimulatedDevice {

    protected final String firmware;

    protected final int pixels;

    /** Microseconds per count of the integration time command. */
    protected final int timeUnit;

    protected final int saturation;

    protected long integrationTime = 100000;

    protected int triggerMode;

    protected boolean strobe;

    protected final String[] info = new String[20];

    protected final Map<Integer, Integer> registers = new HashMap<Integer, Integer>();

    public CommandByteDevice(int productID, String serial, String firmware, int pixels,
            int timeUnit, int saturation) {
        super(productID, serial);
        this.firmware = firmware;
        this.pixels = pixels;
        this.timeUnit = timeUnit;
        this.saturation = saturation;
        info[0] = serial;
        info[1] = "340.0";
        info[2] = "0.38";
        info[3] = "-1.5E-5";
        info[4] = "0.0";
        info[6] = "1.0";
        for (int slot = 7; slot <= 13; slot++) {
            info[slot] = "0.0";
        }
        info[14] = "0";
    }

    protected String getStringDescriptor(int index) {
        switch (index) {
        case 1:
            return "Ralvadex";
        case 2:
            return firmware;
        default:
            return serialNumber;
        }
    }

    protected void bulkOut(int endpoint, byte[] data) throws IOException {
        switch (data[0] & 0xFF) {
        case 0x01: // initialize
            integrationTime = 100000;
            triggerMode = 0;
            strobe = false;
            break;
        case 0x02: // integration time, in counts of timeUnit
            integrationTime = (long) ((data.length >= 5) ? dword(data, 1) : word(data, 1)) * timeUnit;
            break;
        case 0x03: // strobe enable
            strobe = word(data, 1) != 0;
            break;
        case 0x05: { // query info slot
            byte[] answer = new byte[17];
            answer[0] = 0x05;
            answer[1] = data[1];
            String value = info[data[1] & 0xFF];
            for (int i = 0; value != null && i < value.length() && i < 15; i++) {
                answer[i + 2] = (byte) value.charAt(i);
            }
            reply(answer);
            break;
        }
        case 0x06: { // write info slot
            StringBuilder value = new StringBuilder();
            for (int i = 2; i < data.length && data[i] != 0; i++) {
                value.append((char) data[i]);
            }
            info[data[1] & 0xFF] = value.toString();
            break;
        }
        case 0x09: // request spectrum
            int[] counts = spectrum(pixels, integrationTime, saturation);
            byte[] transfer = new byte[pixels * 2 + 1];
            for (int i = 0; i < pixels; i++) {
                transfer[2 * i] = (byte) counts[i];
                transfer[2 * i + 1] = (byte) (counts[i] >> 8);
            }
            transfer[pixels * 2] = 0x69;
            reply(transfer);
            break;
        case 0x0A: // trigger mode
            triggerMode = word(data, 1);
            break;
        case 0x6A: // write FPGA register
            registers.put(data[1] & 0xFF, word(data, 2));
            break;
        case 0x6B: // read FPGA register
            int value = registers.getOrDefault(data[1] & 0xFF, 0);
            reply(data[1], (byte) value, (byte) (value >> 8));
            break;
        case 0xFE: { // status
            long counts16 = integrationTime / timeUnit;
            byte[] status = new byte[16];
            status[0] = (byte) pixels;
            status[1] = (byte) (pixels >> 8);
            for (int i = 0; i < 4; i++) {
                status[2 + i] = (byte) (counts16 >> (8 * i));
            }
            status[6] = (byte) (strobe ? 1 : 0);
            status[7] = (byte) triggerMode;
            status[14] = (byte) 0x80; // high speed
            reply(status);
            break;
        }
        default:
            throw new IOException("Simulated " + firmware + ": unknown command 0x"
                    + Integer.toHexString(data[0] & 0xFF));
        }
    }
}
