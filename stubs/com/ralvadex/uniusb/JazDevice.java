// Stand-in for a Jaz on the USB bus (see README): a stack of spectrometer channels behind a
// channel mux (-Duniusb.jaz.channels, default 1), each with its own info slots, one Indy analog
// I/O module answering dispatch messages on endpoint 0x08, and the DPU registers; the UV/VIS lamp
// module's pot commands are taken without effect. Acquisition (integration time, strobe, trigger mode, status) is shared by the
// channels, as in CommandByteDevice. The Indy's voltage outputs are wired back to its first
// voltage inputs, its 4-20 mA output to its 4-20 mA input and its output GPIO lines to their
// inputs, so what is set can be sampled.
package com.ralvadex.uniusb;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JazDevice extends CommandByteDevice {

    private static final int PIXELS = 2048;

    /** DPU and spectrometer FPGA version 147, high byte first. */
    private static final byte[] FPGA_VERSION = { 0x00, (byte) 0x93 };

    private static final int INDY_ADDRESS = 5000;

    private final int numberOfChannels;

    private int selectedChannel = 0;

    /** Info slots per channel: 15 bytes each, null when never written. */
    private final byte[][][] slots;

    /** DPU registers written with 0xC7, read with 0xC8. */
    private final Map<Integer, Integer> dpuRegisters = new HashMap<Integer, Integer>();

    private final Indy indy;

    public JazDevice(int productID, String serial) {
        super(productID, serial, "JAZ 1.4.2", PIXELS, 1, 65535);
        numberOfChannels = Integer.getInteger("uniusb.jaz.channels", 1);
        slots = new byte[numberOfChannels][256][];
        for (int channel = 0; channel < numberOfChannels; channel++) {
            byte[][] s = slots[channel];
            s[0] = text(serial + "-" + channel);
            // channel c starts 200 nm above channel c - 1
            s[1] = text(Double.toString(340.0 + 200.0 * channel));
            s[2] = text("0.38");
            s[3] = text("-1.5E-5");
            s[4] = text("0.0");
            s[6] = text("1.0");
            for (int slot = 7; slot <= 13; slot++) {
                s[slot] = text("0.0");
            }
            s[14] = text("0");
            s[15] = text("JAZ bench " + channel);
            s[16] = text("DET" + serial + channel);
            // autonulling: enabled, no temperature compensation, dark 0, saturation 65535
            s[0x11] = new byte[] { 1, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        }
        indy = new Indy(serial);
    }

    private static byte[] text(String value) {
        byte[] bytes = new byte[15];
        for (int i = 0; i < value.length() && i < 15; i++) {
            bytes[i] = (byte) value.charAt(i);
        }
        return bytes;
    }

    /** Queues a 17-byte reply: the command, the slot and 15 bytes. */
    private void replySlot(byte command, byte slot, byte[] value) {
        byte[] answer = new byte[17];
        answer[0] = command;
        answer[1] = slot;
        if (value != null) {
            System.arraycopy(value, 0, answer, 2, Math.min(15, value.length));
        }
        reply(answer);
    }

    protected void bulkOut(int endpoint, byte[] data) throws IOException {
        if (endpoint == 0x08) {
            indy.receive(data);
            return;
        }
        switch (data[0] & 0xFF) {
        case 0x05: // query info slot of the selected channel
            replySlot(data[0], data[1], slots[selectedChannel][data[1] & 0xFF]);
            break;
        case 0x06: { // write info slot of the selected channel
            byte[] value = new byte[15];
            System.arraycopy(data, 2, value, 0, Math.min(15, data.length - 2));
            slots[selectedChannel][data[1] & 0xFF] = value;
            break;
        }
        case 0x09: { // spectrum of the selected channel, 16-bit little-endian, no sync byte
            int[] counts = spectrum(PIXELS, integrationTime, saturation);
            byte[] transfer = new byte[PIXELS * 2];
            for (int i = 0; i < PIXELS; i++) {
                transfer[2 * i] = (byte) counts[i];
                transfer[2 * i + 1] = (byte) (counts[i] >> 8);
            }
            reply(transfer);
            break;
        }
        case 0x40: // lamp module pot, taken without effect
            break;
        case 0xC0: // number of channels
            reply((byte) numberOfChannels);
            break;
        case 0xC1: // channel mux; an absent channel leaves the selection as it is
            if ((data[1] & 0xFF) < numberOfChannels) {
                selectedChannel = data[1] & 0xFF;
            }
            break;
        case 0xC6: // Jaz info bytes
            replySlot(data[0], data[1], jazInfo(data[1] & 0xFF));
            break;
        case 0xC7: // write DPU register, value most significant byte first
            dpuRegisters.put(data[1] & 0xFF, (data[2] & 0xFF) << 24 | (data[3] & 0xFF) << 16
                    | (data[4] & 0xFF) << 8 | (data[5] & 0xFF));
            break;
        case 0xC8: { // read DPU register
            int value = dpuRegisters.getOrDefault(data[1] & 0xFF, 0);
            replySlot(data[0], data[1], new byte[] { (byte) (value >> 24), (byte) (value >> 16),
                    (byte) (value >> 8), (byte) value });
            break;
        }
        default:
            super.bulkOut(endpoint, data);
        }
    }

    /**
     * Slot 1 the Jaz serial number, 0xB0 the DPU FPGA version, 0xC0 the number of modules, 0xC1
     * on one slot per module: type (0xB0 spectrometer, 0x71 Indy) and FPGA version in bytes 2-3.
     */
    private byte[] jazInfo(int slot) {
        if (slot == 1) {
            return text(serialNumber);
        }
        if (slot == 0xB0) {
            return FPGA_VERSION.clone();
        }
        if (slot == 0xC0) {
            return new byte[] { (byte) (numberOfChannels + 1) };
        }
        int module = slot - 0xC1;
        if (module >= 0 && module < numberOfChannels) {
            return new byte[] { (byte) 0xB0, 0, FPGA_VERSION[0], FPGA_VERSION[1] };
        }
        if (module == numberOfChannels) {
            return new byte[] { 0x71, 0, 0, 1 };
        }
        return null;
    }

    /**
     * The Indy module: dispatch messages framed as 16, length, message; replies carry the
     * request's type and are queued for the low-speed endpoint.
     */
    private class Indy {

        final String serial;
        int gpioOutputs = 0;
        int gpioEnables = 0;
        /** 16-bit DAC counts over 0-10 V. */
        final int[] voltageOutputs = new int[2];
        final int voltageInputs = 4;
        boolean currentEnabled = false;
        /** 4-20 mA DAC counts, 0-10000, and the counts of its calibration points. */
        int currentCounts = 0;
        int counts4mA = 2000;
        int counts20mA = 10000;
        boolean excitationEnabled = false;
        int excitationVolts = 10;

        Indy(String serial) {
            this.serial = "IND" + serial;
        }

        float voltageOut(int output) {
            return voltageOutputs[output] * 10.0f / 65535;
        }

        float milliampsOut() {
            return 4.0f + 16.0f * (currentCounts - counts4mA) / (counts20mA - counts4mA);
        }

        void receive(byte[] frame) throws IOException {
            if (frame.length < 2 || frame[0] != 16 || (frame[1] & 0xFF) != frame.length - 2) {
                throw new IOException("Simulated Jaz: bad dispatch frame");
            }
            byte[] m = new byte[frame.length - 2];
            System.arraycopy(frame, 2, m, 0, m.length);
            if (m.length < 64 || m[0] != (byte) 0xA5 || m[1] != 0x5A || dword(m, 4) != m.length
                    || dword(m, 20) != m.length - 64 || dword(m, m.length - 4) != sum(m, m.length - 4)) {
                throw new IOException("Simulated Jaz: bad dispatch message");
            }
            int to = dword(m, 8);
            int from = dword(m, 12);
            int type = dword(m, 16);
            byte[] p = new byte[m.length - 64];
            System.arraycopy(m, 60, p, 0, p.length);
            if (to != INDY_ADDRESS) {
                throw new IOException("Simulated Jaz: no service at address " + to);
            }
            if (type != 5000 && p[0] != 0) {
                throw new IOException("Simulated Jaz: no Indy module " + p[0]);
            }
            byte[] r = null;
            switch (type) {
            case 5000: // module count
                r = new byte[4];
                r[0] = 1;
                break;
            case 5001: // fixed info
                r = new byte[24];
                r[1] = 8;
                r[2] = (byte) voltageInputs;
                r[3] = (byte) voltageOutputs.length;
                r[4] = 1;
                r[5] = 1;
                for (int i = 0; i < serial.length() && i < 16; i++) {
                    r[8 + i] = (byte) serial.charAt(i);
                }
                break;
            case 5010: // GPIO status
                r = new byte[24];
                put(r, 4, gpioOutputs & gpioEnables);
                put(r, 8, gpioOutputs);
                put(r, 12, gpioEnables);
                break;
            case 5011: // GPIO configuration
                gpioOutputs = (gpioOutputs & ~dword(p, 12)) | (dword(p, 4) & dword(p, 12));
                gpioEnables = (gpioEnables & ~dword(p, 12)) | (dword(p, 8) & dword(p, 12));
                break;
            case 5012: // GPIO output values
                gpioOutputs = (gpioOutputs & ~dword(p, 8)) | (dword(p, 4) & dword(p, 8));
                break;
            case 5020: { // sample voltage inputs; input k < 2 is wired to output k
                r = new byte[100];
                r[1] = (byte) voltageInputs;
                for (int k = 0; k < voltageInputs; k++) {
                    float volts = (k < voltageOutputs.length) ? voltageOut(k) : 0.0f;
                    int counts = Math.round(volts / 10.0f * 65535);
                    r[4 + 6 * k] = (byte) counts;
                    r[5 + 6 * k] = (byte) (counts >> 8);
                    put(r, 6 + 6 * k, Float.floatToIntBits(volts));
                }
                break;
            }
            case 5021: // voltage output counts
                output(p[1]);
                voltageOutputs[p[1]] = Math.max(0, Math.min(65535, dword(p, 4)));
                break;
            case 5022: // voltage output volts
                output(p[1]);
                voltageOutputs[p[1]] = Math.max(0, Math.min(65535,
                        Math.round(Float.intBitsToFloat(dword(p, 4)) / 10.0f * 65535)));
                break;
            case 5023: // voltage outputs
                r = new byte[36];
                r[1] = (byte) voltageOutputs.length;
                for (int k = 0; k < voltageOutputs.length; k++) {
                    put(r, 4 + 8 * k, voltageOutputs[k]);
                    put(r, 8 + 8 * k, Float.floatToIntBits(voltageOut(k)));
                }
                break;
            case 5030: // 4-20 mA output counts
                currentCounts = Math.max(0, Math.min(10000, dword(p, 4)));
                break;
            case 5031: { // 4-20 mA output milliamps
                float milliamps = Float.intBitsToFloat(dword(p, 4));
                currentCounts = Math.round(counts4mA + (milliamps - 4.0f) * (counts20mA - counts4mA) / 16.0f);
                break;
            }
            case 5032: // 4-20 mA output status
                r = new byte[12];
                r[1] = (byte) (currentEnabled ? 1 : 0);
                r[2] = (byte) (currentEnabled ? 1 : 0);
                put(r, 4, currentCounts);
                put(r, 8, Float.floatToIntBits(milliampsOut()));
                break;
            case 5033: // 4-20 mA output enable
                currentEnabled = p[1] != 0;
                break;
            case 5040: { // sample 4-20 mA input, wired to the output; 16 bits over 0-25 mA
                r = new byte[16];
                r[1] = 1;
                float milliamps = currentEnabled ? milliampsOut() : 0.0f;
                int counts = Math.round(milliamps / 25.0f * 65535);
                r[4] = (byte) counts;
                r[5] = (byte) (counts >> 8);
                put(r, 6, Float.floatToIntBits(milliamps));
                break;
            }
            case 5041: // excitation status
                r = new byte[4];
                r[0] = (byte) (excitationEnabled ? 1 : 0);
                r[1] = (byte) excitationVolts;
                break;
            case 5042: // excitation enable
                excitationEnabled = p[1] != 0;
                break;
            case 5043: { // excitation voltage: 10 or 20 V
                float volts = Float.intBitsToFloat(dword(p, 4));
                if (volts == 10.0f || volts == 20.0f) {
                    excitationVolts = (int) volts;
                }
                break;
            }
            case 5060: // 4-20 mA calibration
                counts4mA = dword(p, 4);
                counts20mA = dword(p, 8);
                break;
            case 5061: // 4-20 mA calibration points
                r = new byte[8];
                put(r, 0, counts4mA);
                put(r, 4, counts20mA);
                break;
            default:
                throw new IOException("Simulated Jaz: unknown dispatch message type " + type);
            }
            if (r != null) {
                byte[] answer = new byte[64 + r.length];
                answer[0] = (byte) 0xA5;
                answer[1] = 0x5A;
                answer[2] = 1;
                put(answer, 4, answer.length);
                put(answer, 8, from);
                put(answer, 12, INDY_ADDRESS);
                put(answer, 16, type);
                put(answer, 20, r.length);
                System.arraycopy(r, 0, answer, 60, r.length);
                put(answer, answer.length - 4, sum(answer, answer.length - 4));
                reply(answer);
            }
        }

        void output(int channel) throws IOException {
            if (channel < 0 || channel >= voltageOutputs.length) {
                throw new IOException("Simulated Jaz: no Indy voltage output " + channel);
            }
        }

        int sum(byte[] data, int count) {
            int sum = 0;
            for (int i = 0; i < count; i++) {
                sum += data[i] & 0xFF;
            }
            return sum;
        }

        void put(byte[] data, int offset, int value) {
            for (int i = 0; i < 4; i++) {
                data[offset + i] = (byte) (value >> (8 * i));
            }
        }
    }
}
