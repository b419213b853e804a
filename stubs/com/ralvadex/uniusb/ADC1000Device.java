// Stand-in for the ADC1000-USB (see README): an A/D board reading up to eight detector channels
// through a multiplexer, integration time in milliseconds, 12-bit counts. It keeps 64 info slots:
// slot 1 holds the enabled-channel vector as a decimal string (channels 0 and 2 when new), channel
// c has its wavelength calibration in slots 2 + 4c to 5 + 4c, and slot 42 the deep well flag.
// Channel c sees the spectrum file's light at 1 / (c + 1) of its strength; a channel that is not
// enabled in slot 1 reads zeros. With the rotator on, the multiplexer reads its channels in turn,
// pixel by pixel: pixel p comes from the (p mod n)-th of its n channels. Spectra come as blocks of
// 64 pixels, first their 64 low bytes and then their 64 high bytes, and one sync byte.
package com.ralvadex.uniusb;

import java.io.IOException;

public class ADC1000Device extends CommandByteDevice {

    static final int CHANNELS = 8;

    private final String[] slots = new String[64];

    /** The channel the multiplexer reads. */
    private int channelMux;

    /** Bits of the channels read in turn, pixel by pixel; 0 when the rotator is off. */
    private int rotatorVector;

    public ADC1000Device(int productID, String serial) {
        super(productID, serial, "ADC1000-USB 1.0.0", 2048, 1000, 4095);
        slots[0] = serial;
        slots[1] = "5";
        for (int c = 0; c < CHANNELS; c++) {
            slots[2 + 4 * c] = Double.toString(340.0 + 100 * c);
            slots[3 + 4 * c] = "0.38";
            slots[4 + 4 * c] = "-1.5E-5";
            slots[5 + 4 * c] = "0.0";
        }
        slots[42] = "0";
    }

    protected void bulkOut(int endpoint, byte[] data) throws IOException {
        switch (data[0] & 0xFF) {
        case 0x01: // initialize
            channelMux = 0;
            rotatorVector = 0;
            super.bulkOut(endpoint, data);
            break;
        case 0x05: { // query info slot
            byte[] answer = new byte[17];
            answer[0] = 0x05;
            answer[1] = data[1];
            String value = slots[data[1] & 0xFF];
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
            slots[data[1] & 0xFF] = value.toString();
            break;
        }
        case 0x09: // request spectrum
            reply(transfer());
            break;
        case 0x0B: { // channel multiplexer; bit 8 starts the rotator over channels 0 to the low
                     // byte, bit 7 over the channels of bits 0 to 6
            int value = word(data, 1);
            if ((value & 0x100) != 0) {
                rotatorVector = (1 << (Math.min(value & 0xFF, CHANNELS - 1) + 1)) - 1;
            } else if ((value & 0x80) != 0) {
                rotatorVector = value & 0x7F;
            } else {
                rotatorVector = 0;
                channelMux = value;
            }
            break;
        }
        case 0x0C: // continuous strobe delay in milliseconds, taken without effect
            break;
        default:
            super.bulkOut(endpoint, data);
        }
    }

    /** @return the counts of channel c at the integration time; zeros when it is not enabled */
    private int[] channelSpectrum(int c) throws IOException {
        int vector;
        try {
            vector = Integer.parseInt(slots[1].trim());
        } catch (RuntimeException e) {
            vector = 0;
        }
        if (c < 0 || c >= CHANNELS || ((vector >> c) & 1) == 0) {
            return new int[pixels];
        }
        return spectrum(pixels, integrationTime / (c + 1), saturation);
    }

    private byte[] transfer() throws IOException {
        int[] counts;
        if (rotatorVector == 0) {
            counts = channelSpectrum(channelMux);
        } else {
            int[][] each = new int[Integer.bitCount(rotatorVector)][];
            for (int c = 0, n = 0; c < CHANNELS; c++) {
                if (((rotatorVector >> c) & 1) != 0) {
                    each[n++] = channelSpectrum(c);
                }
            }
            counts = new int[pixels];
            for (int p = 0; p < pixels; p++) {
                counts[p] = each[p % each.length][p];
            }
        }
        byte[] transfer = new byte[pixels * 2 + 1];
        for (int p = 0; p < pixels; p++) {
            int block = 128 * (p / 64);
            transfer[block + p % 64] = (byte) counts[p];
            transfer[block + 64 + p % 64] = (byte) (counts[p] >> 8);
        }
        transfer[pixels * 2] = 0x69;
        return transfer;
    }
}
