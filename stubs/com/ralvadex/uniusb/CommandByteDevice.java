// Stand-in for a spectrometer of the command-byte family (see README): one command byte and its
// parameters per transfer, replies queued for the next read, spectra as 16-bit little-endian
// counts and a 0x69 sync byte. It keeps its integration time, trigger mode, strobe, 20 info slots
// of 15 bytes (slot 0x11 holds the autonulling settings of the devices that have them, slot 17 the
// high gain default of the others), 16-bit FPGA registers, the bytes written to each I2C address,
// and answers PSoC version reads; the high gain and gate delay commands are taken without effect.
// The NIRQuest models keep their cooler (switch, fan, set point), the USB4000 and USB2000+ family
// their board temperature; temperatures travel as signed 16-bit little-endian tenths of a degree
// Celsius.
package com.ralvadex.uniusb;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommandByteDevice extends SimulatedDevice {

    /** Info slot of the autonulling settings. */
    static final int AUTONULL_SLOT = 0x11;

    /** PSoC firmware 1.03.1, as major nibble, minor byte and build nibble. */
    static final byte PSOC_HIGH = 0x10;
    static final byte PSOC_LOW = 0x31;

    protected final String firmware;

    protected final int pixels;

    /** Microseconds per count of the integration time command. */
    protected final int timeUnit;

    protected final int saturation;

    protected long integrationTime = 100000;

    protected int triggerMode;

    protected boolean strobe;

    /** Info slots, 15 bytes each, NUL-padded. */
    protected final byte[][] info = new byte[20][15];

    protected final Map<Integer, Integer> registers = new HashMap<Integer, Integer>();

    /** The bytes last written to each I2C address. */
    protected final Map<Integer, byte[]> i2c = new HashMap<Integer, byte[]>();

    /** Whether the device has a thermo-electric cooler, and its state. */
    protected boolean cooler;

    protected boolean tecEnabled;

    protected boolean fanEnabled;

    /** Set point of the cooler, in tenths of a degree Celsius. */
    protected int tecSetPoint = 100;

    /** Board temperature in tenths of a degree Celsius; null without a board thermometer. */
    protected Integer boardTemperature;

    public CommandByteDevice(int productID, String serial, String firmware, int pixels,
            int timeUnit, int saturation) {
        super(productID, serial);
        this.firmware = firmware;
        this.pixels = pixels;
        this.timeUnit = timeUnit;
        this.saturation = saturation;
        setInfo(0, serial);
        setInfo(1, "340.0");
        setInfo(2, "0.38");
        setInfo(3, "-1.5E-5");
        setInfo(4, "0.0");
        setInfo(6, "1.0");
        for (int slot = 7; slot <= 13; slot++) {
            setInfo(slot, "0.0");
        }
        setInfo(14, "0");
        registers.put(0x04, 0x1031); // FPGA firmware 1.03.1
    }

    /** Stores the text in the info slot; @return this device */
    CommandByteDevice setInfo(int slot, String value) {
        for (int i = 0; i < 15; i++) {
            info[slot][i] = (i < value.length()) ? (byte) value.charAt(i) : 0;
        }
        return this;
    }

    /**
     * Fills the autonulling slot: disabled, no temperature compensation, dark 0, saturation at
     * the device's saturation level. @return this device
     */
    CommandByteDevice withAutonulling() {
        info[AUTONULL_SLOT] = new byte[15];
        info[AUTONULL_SLOT][4] = (byte) saturation;
        info[AUTONULL_SLOT][5] = (byte) (saturation >> 8);
        return this;
    }

    /** Gives the device a thermo-electric cooler, off; @return this device */
    CommandByteDevice withCooler() {
        cooler = true;
        return this;
    }

    /** Gives the device a board thermometer reading 27.5 degrees; @return this device */
    CommandByteDevice withBoardTemperature() {
        boardTemperature = 275;
        return this;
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
        if (PlugInBus.bulkOut(this, data)) return; // commands of the plug-ins (-Duniusb.plugins)
        if (cooler && coolerCommand(data)) return;
        if (boardTemperature != null && data[0] == 0x6C) { // board temperature
            reply((byte) (int) boardTemperature, (byte) (boardTemperature >> 8));
            return;
        }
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
            System.arraycopy(info[data[1] & 0xFF], 0, answer, 2, 15);
            reply(answer);
            break;
        }
        case 0x06: { // write info slot: the bytes sent, up to 15
            byte[] slot = new byte[15];
            System.arraycopy(data, 2, slot, 0, Math.min(15, data.length - 2));
            info[data[1] & 0xFF] = slot;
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
        case 0x0C: // high gain, taken without effect
        case 0x0E: // gate delay, taken without effect
            break;
        case 0x3E: // PSoC read request (NIR)
        case 0x69: // PSoC read request
            break;
        case 0x3F: // PSoC version, major first (NIR)
            reply(PSOC_HIGH, PSOC_LOW);
            break;
        case 0x68: // PSoC version, low byte first
            reply(PSOC_LOW, PSOC_HIGH);
            break;
        case 0x60: { // I2C read: address, count
            byte[] stored = i2c.getOrDefault(data[1] & 0xFF, new byte[0]);
            byte[] answer = new byte[data[2] & 0xFF];
            System.arraycopy(stored, 0, answer, 0, Math.min(stored.length, answer.length));
            reply(answer);
            break;
        }
        case 0x61: { // I2C write: address, count, bytes
            byte[] written = new byte[data[2] & 0xFF];
            System.arraycopy(data, 3, written, 0, written.length);
            i2c.put(data[1] & 0xFF, written);
            break;
        }
        case 0x62: { // SPI transfer: count, bytes; nothing on the bus, so the bytes loop back
            byte[] answer = new byte[data[1] & 0xFF];
            System.arraycopy(data, 2, answer, 0, answer.length);
            reply(answer);
            break;
        }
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

    /**
     * Carries out a command of the cooler: 0x71 switch, 0x72 detector temperature (at the set
     * point while the cooler runs, 25 degrees otherwise), 0x73 set point, 0x74 read the set point,
     * 0x75 fan. @return false when the command is none of these
     */
    private boolean coolerCommand(byte[] data) {
        switch (data[0]) {
        case 0x71:
            tecEnabled = data[1] != 0;
            return true;
        case 0x72: {
            int tenths = tecEnabled ? tecSetPoint : 250;
            reply((byte) tenths, (byte) (tenths >> 8));
            return true;
        }
        case 0x73:
            tecSetPoint = (short) word(data, 1);
            return true;
        case 0x74:
            reply((byte) tecSetPoint, (byte) (tecSetPoint >> 8));
            return true;
        case 0x75:
            fanEnabled = data[1] != 0;
            return true;
        default:
            return false;
        }
    }
}
