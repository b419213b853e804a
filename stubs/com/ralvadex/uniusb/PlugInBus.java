// Stand-in for the plug-ins on the accessory connector of the simulated spectrometers (see
// README). -Duniusb.plugins=SERIAL:PLUGIN,... (PLUGIN one of ISS, LS450, ISS-UV, DA-VN; a serial may
// be named more than once) lists the plug-ins of the device with that serial number; none when
// unset. A command-byte device hands each command to bulkOut first; the plug-ins answer the
// command bytes that the plug-in feature classes send and keep their state: the LS-450 its probe
// counts and info slots in memory and in EEPROM (its LED mode and DAC commands are taken without
// effect), the ISS-UV its two pots and their power-up values, which the pots take again when the
// spectrometer is initialized. The plug-ins follow the setting: once it changes, they are made
// again from it.
package com.ralvadex.uniusb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PlugInBus {

    /** Number of plug-in identifiers in the reply to the query. */
    static final int CONNECTORS = 8;

    static final byte CMD_QUERY_PLUGINS = 0x70;
    static final byte CMD_LS450_SET_LED_MODE = 0x71;
    static final byte CMD_LS450_READ_TEMPERATURE = 0x72;
    static final byte CMD_LS450_SET_DAC = 0x73;
    static final byte CMD_LS450_QUERY_INFO = 0x74;
    static final byte CMD_LS450_WRITE_INFO = 0x75;
    static final byte CMD_LS450_SAVE_INFO = 0x76;
    static final byte CMD_LS450_LOAD_INFO = 0x77;
    static final byte CMD_ISS_UV_SET_POT = 0x78;
    static final byte CMD_ISS_UV_QUERY_POTS = 0x79;
    static final byte CMD_ISS_UV_SAVE_POWER_UP_POTS = 0x7A;
    static final byte CMD_INITIALIZE = 0x01;

    /** The plug-ins of each simulated device, made from the setting when first asked. */
    private static final Map<SimulatedDevice, List<PlugIn>> plugIns = new WeakHashMap<SimulatedDevice, List<PlugIn>>();

    /** The setting the plug-ins were made from. */
    private static String plugInsSetting;

    static class PlugIn {
        final int id;

        PlugIn(int id) {
            this.id = id;
        }
    }

    /** A USB-LS450: blue LED, 4-20 mA output, temperature probe and eight info slots. */
    static class LS450 extends PlugIn {
        /** Counts of the probe: 25 degrees Celsius with the coefficients below. */
        int probeCounts = 1500;
        final String[] eeprom = { "-50.0", "0.05", "0.0", "0.0", "1.0", "0.0", "0.0", "0.0" };
        final String[] info = eeprom.clone();

        LS450() {
            super(0x02);
        }
    }

    /** A USB-ISS-UV/VIS: the pots of its Vis (0) and UV (1) lamps; at power-up 4095 (off) until saved. */
    static class ISSUV extends PlugIn {
        final int[] pots = { 4095, 4095 };
        final int[] powerUp = pots.clone();

        ISSUV() {
            super(0x03);
        }
    }

    /** @return the plug-ins of the device, in the order of the setting */
    static synchronized List<PlugIn> plugIns(SimulatedDevice device) {
        String setting = System.getProperty("uniusb.plugins", "").trim();
        if (!setting.equals(plugInsSetting)) {
            plugIns.clear();
            plugInsSetting = setting;
        }
        List<PlugIn> list = plugIns.get(device);
        if (list == null) {
            list = new ArrayList<PlugIn>();
            for (String entry : setting.isEmpty() ? new String[0] : setting.split(",")) {
                String[] parts = entry.trim().split(":", 2);
                if (parts.length < 2) {
                    throw new IllegalArgumentException("uniusb.plugins: " + entry + " is not SERIAL:PLUGIN");
                }
                if (!parts[0].trim().equals(device.serialNumber)) {
                    continue;
                }
                switch (parts[1].trim().toUpperCase()) {
                case "ISS":
                    list.add(new PlugIn(0x01));
                    break;
                case "LS450":
                    list.add(new LS450());
                    break;
                case "ISS-UV":
                    list.add(new ISSUV());
                    break;
                case "DA-VN": // its lamps' pots are on the spectrometer's I2C bus
                    list.add(new PlugIn(0x04));
                    break;
                default:
                    throw new IllegalArgumentException("uniusb.plugins: no simulation of plug-in " + parts[1]);
                }
            }
            plugIns.put(device, list);
        }
        return list;
    }

    private static <T extends PlugIn> T find(SimulatedDevice device, Class<T> type) {
        for (PlugIn plugIn : plugIns(device)) {
            if (type.isInstance(plugIn)) {
                return type.cast(plugIn);
            }
        }
        return null;
    }

    /**
     * Answers a command meant for the plug-ins of the device.
     *
     * @return false when the command is none of theirs, or its plug-in is not attached
     */
    static synchronized boolean bulkOut(SimulatedDevice device, byte[] data) {
        switch (data[0]) {
        case CMD_QUERY_PLUGINS: {
            byte[] ids = new byte[CONNECTORS];
            List<PlugIn> list = plugIns(device);
            for (int i = 0; i < list.size() && i < CONNECTORS; i++) {
                ids[i] = (byte) list.get(i).id;
            }
            device.reply(ids);
            return true;
        }
        case CMD_LS450_SET_LED_MODE:
        case CMD_LS450_READ_TEMPERATURE:
        case CMD_LS450_SET_DAC:
        case CMD_LS450_QUERY_INFO:
        case CMD_LS450_WRITE_INFO:
        case CMD_LS450_SAVE_INFO:
        case CMD_LS450_LOAD_INFO: {
            LS450 ls450 = find(device, LS450.class);
            return ls450 != null && ls450(device, ls450, data);
        }
        case CMD_INITIALIZE: { // the spectrometer restarts its plug-ins, then answers the command itself
            ISSUV issUV = find(device, ISSUV.class);
            if (issUV != null) {
                System.arraycopy(issUV.powerUp, 0, issUV.pots, 0, issUV.pots.length);
            }
            return false;
        }
        case CMD_ISS_UV_SET_POT:
        case CMD_ISS_UV_QUERY_POTS:
        case CMD_ISS_UV_SAVE_POWER_UP_POTS: {
            ISSUV issUV = find(device, ISSUV.class);
            if (issUV == null) {
                return false;
            }
            if (data[0] == CMD_ISS_UV_SAVE_POWER_UP_POTS) {
                System.arraycopy(issUV.pots, 0, issUV.powerUp, 0, issUV.pots.length);
            } else if (data[0] == CMD_ISS_UV_SET_POT) { // pot 2 sets both
                for (int pot = 0; pot < 2; pot++) {
                    if (data[1] == pot || data[1] == 2) {
                        issUV.pots[pot] = SimulatedDevice.word(data, 2);
                    }
                }
            } else {
                device.reply((byte) issUV.pots[0], (byte) (issUV.pots[0] >> 8),
                        (byte) issUV.pots[1], (byte) (issUV.pots[1] >> 8));
            }
            return true;
        }
        default:
            return false;
        }
    }

    private static boolean ls450(SimulatedDevice device, LS450 ls450, byte[] data) {
        switch (data[0]) {
        case CMD_LS450_SET_LED_MODE: // taken without effect
        case CMD_LS450_SET_DAC:
            break;
        case CMD_LS450_READ_TEMPERATURE:
            device.reply((byte) ls450.probeCounts, (byte) (ls450.probeCounts >> 8));
            break;
        case CMD_LS450_QUERY_INFO: {
            byte[] answer = new byte[17];
            answer[0] = data[0];
            answer[1] = data[1];
            String value = ls450.info[data[1]];
            for (int i = 0; i < value.length() && i < 15; i++) {
                answer[i + 2] = (byte) value.charAt(i);
            }
            device.reply(answer);
            break;
        }
        case CMD_LS450_WRITE_INFO: {
            StringBuilder value = new StringBuilder();
            for (int i = 2; i < data.length && data[i] != 0; i++) {
                value.append((char) data[i]);
            }
            ls450.info[data[1]] = value.toString();
            break;
        }
        case CMD_LS450_SAVE_INFO:
            System.arraycopy(ls450.info, 0, ls450.eeprom, 0, ls450.info.length);
            break;
        default: // load info
            System.arraycopy(ls450.eeprom, 0, ls450.info, 0, ls450.info.length);
            break;
        }
        return true;
    }
}
