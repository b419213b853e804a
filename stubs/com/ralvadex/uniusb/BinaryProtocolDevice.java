// Stand-in for a spectrometer of the binary-message family (see README): it reads the framed
// messages that the models write (44-byte header, immediate data or payload, MD5 checksum, footer),
// keeps the device's state, and queues framed replies: the data of a query, an ACK for a command
// that asks for one, a NACK for what it does not know, and spectra as 16- or 32-bit counts. A
// self-describing (Blaze-family) device answers a spectrum request with a count by that many
// spectra in one message, and has a battery when -Duniusb.batteries=SERIAL:PERCENT,... names its
// serial: charged to that level, it loses one percent a second once told to deplete.
package com.ralvadex.uniusb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BinaryProtocolDevice extends SimulatedDevice {

    static final int FLAG_RESPONSE = 0x01;
    static final int FLAG_ACK = 0x02;
    static final int FLAG_ACK_REQUESTED = 0x04;
    static final int FLAG_NACK = 0x08;

    /** The model's message types that differ between models. */
    public static class Model {
        String name;
        int pixels;
        int saturation;
        /** Bytes per pixel in a spectrum reply: 2 or 4. */
        int pixelBytes = 2;
        /** Message types that request a spectrum; the reply is of the same type. */
        int[] spectrumRequests = { 0x101000 };
        int setIntegrationTime = 0x110110;
        /** Offset added to every pixel of a raw (0x101100) spectrum. */
        int rawOffset = 0;
        boolean tec;
        boolean lightSource;
        boolean dataBuffer;
        /** Single and continuous strobe. */
        boolean strobes;
        /** Bench and detector fields (0x400 to 0xC00): slit width as text or as a 16-bit number. */
        boolean bench;
        boolean slitAsNumber;
        /**
         * Self-describing devices: limits, pixel ranges, autonulling, strobes, GPIO, buses and
         * the 0x1B bench fields; spectra start with a metadata block of this many bytes.
         */
        boolean selfDescribing;
        int metadataLength;
        int darkPixels;
    }

    protected final Model model;

    protected long integrationTime = 100000;

    /** Answers of the queries, by message type (and index bytes). */
    protected final Map<String, byte[]> values = new HashMap<String, byte[]>();

    protected boolean tecEnabled;

    protected float tecSetPoint = 20.0f;

    protected int bufferCapacity = 50;

    protected int bufferElements;

    protected boolean acquiring = true;

    /** Bytes last written to each I2C address. */
    protected final Map<Integer, byte[]> i2c = new HashMap<Integer, byte[]>();

    /** Battery charge in percent; -1 without a battery. */
    protected int batteryLevel = -1;

    /** When the battery began to deplete (System.currentTimeMillis); 0 while it does not. */
    protected long depletingSince;

    public BinaryProtocolDevice(int productID, String serial, Model model) {
        super(productID, serial);
        this.model = model;
        put(0x000090, new byte[] { 0x05, 0x01 }); // firmware 1.5
        put(0x000091, new byte[] { 0x02, 0x00 });
        put(0x000092, new byte[] { 0x03, 0x00 });
        put(0x000100, serial.getBytes(StandardCharsets.US_ASCII));
        float[] wavelength = { 340.0f, 0.38f, -1.5e-5f, 0.0f };
        for (int order = 0; order < 4; order++) {
            put(0x180101, order, floatBytes(wavelength[order]));
        }
        put(0x181101, 0, floatBytes(1.0f));
        for (int order = 1; order < 8; order++) {
            put(0x181101, order, floatBytes(0.0f));
        }
        put(0x182101, 0, floatBytes(0.0f));
        put(0x183101, 0, floatBytes(0.0f));
        put(0x1C0000, intBytes(1)); // detector type
        put(0x120000, intBytes(1)); // scans to average
        put(0x110100, new byte[] { 0 }); // trigger mode, set with 0x110110 (Ventana's integration time)
        if (model.lightSource) {
            put(0x810021, new byte[] { 0, 0 }, new byte[] { 0 });
            put(0x810041, new byte[] { 0, 0 }, floatBytes(0.0f));
        }
        if (model.bench) {
            put(0x000400, ascii("BENCH-1"));
            put(0x000500, ascii("B" + serial));
            put(0x000600, ascii("D" + serial));
            put(0x000700, model.slitAsNumber ? new byte[] { 25, 0 } : ascii("25"));
            put(0x000800, ascii("none"));
            put(0x000900, ascii("G1"));
            put(0x000A00, ascii("400"));
            put(0x000B00, ascii("0"));
            put(0x000C00, ascii("uncoated"));
        }
        if (model.selfDescribing) {
            put(0x110001, intBytes(10));
            put(0x110002, intBytes(60000000));
            put(0x110003, intBytes(1));
            put(0x101010, new byte[] { (byte) model.saturation, (byte) (model.saturation >> 8) });
            put(0x110221, range(0, model.pixels - 1));
            put(0x110222, range(0, model.darkPixels - 1));
            put(0x1010A0, intBytes(model.saturation)); // autonulling saturation value
            put(0x1010A1, intBytes(0)); // autonulling dark value
            put(0x310002, intBytes(50));
            put(0x310003, intBytes(60000000));
            put(0x310004, intBytes(1));
            put(0x110500, intBytes(0)); // trigger delay
            put(0x200000, new byte[] { 10 }); // GPIO pins, then direction, mux and value masks
            put(0x200100, intBytes(0));
            put(0x200200, intBytes(0));
            put(0x200300, intBytes(0));
            put(0x182001, new byte[0]); // irradiance factors, none yet
            put(0x182003, floatBytes(0.119f)); // collection area, cm2
            put(0x000940, 0, new byte[] { 0x00, 0x00, 0x5E, 0x00, 0x53, 0x00 });
            put(0x000940, 1, new byte[] { 0x00, 0x00, 0x5E, 0x00, 0x53, 0x01 });
            put(0x1B0200, new byte[] { 25, 0 });
            put(0x1B0400, ascii("G1"));
            put(0x1B0500, ascii("none"));
            put(0x1B0700, ascii("D" + serial));
            put(0x110130, intBytes(1)); // spectra taken back to back per trigger
            String batteries = System.getProperty("uniusb.batteries", "").trim();
            for (String entry : batteries.isEmpty() ? new String[0] : batteries.split(",")) {
                String[] parts = entry.trim().split(":", 2);
                if (parts.length < 2) {
                    throw new IllegalArgumentException("uniusb.batteries: " + entry + " is not SERIAL:PERCENT");
                }
                if (parts[0].trim().equals(serial)) {
                    batteryLevel = Integer.parseInt(parts[1].trim());
                }
            }
        }
        if (model.strobes) {
            put(0x310000, intBytes(0)); // continuous strobe period
            put(0x310001, new byte[] { 0 }); // continuous strobe enable
            put(0x110400, new byte[] { 0 }); // lamp
        }
        if (model.dataBuffer) {
            put(0x100800, new byte[] { 1 });
            put(0x100820, intBytes(1000000));
        }
    }

    /** @return the simulated device of a product of this family */
    static BinaryProtocolDevice create(int productID, String serial) {
        Model model;
        switch (productID) {
        case 0x5000: // Ventana: cooled detector and a laser
            model = model("Ventana", 1024, 65535);
            model.tec = true;
            model.lightSource = true;
            break;
        case 0x5001: // W1064m
            model = model("W1064m", 640, 65535);
            model.setIntegrationTime = 0x110010;
            model.tec = true;
            break;
        case 0x4000: // STS
            model = model("STS", 1024, 16383);
            model.setIntegrationTime = 0x110010;
            model.rawOffset = 50; // the dark baseline that normal spectra have removed
            model.bench = true;
            model.strobes = true;
            break;
        case 0x4004: // QE Pro: cooled, buffered, 32-bit counts
            model = model("QEPro", 1044, 200000);
            model.pixelBytes = 4;
            model.spectrumRequests = new int[] { 0x100928 };
            model.setIntegrationTime = 0x110010;
            model.tec = true;
            model.dataBuffer = true;
            model.bench = true;
            model.slitAsNumber = true;
            model.strobes = true;
            break;
        case 8195: // Blaze (0x2003): self-describing, 2068 pixels of which 4 optical dark
            model = model("Blaze", 2068, 65535);
            model.spectrumRequests = new int[] { 0x100980 };
            model.setIntegrationTime = 0x110010;
            model.selfDescribing = true;
            model.metadataLength = 64;
            model.darkPixels = 4;
            model.dataBuffer = true;
            model.strobes = true;
            break;
        default: // 0x5002 W1064VisNir
            model = model("W1064VisNir", 640, 65535);
            model.setIntegrationTime = 0x110010;
            model.tec = true;
            break;
        }
        return new BinaryProtocolDevice(productID, serial, model);
    }

    static Model model(String name, int pixels, int saturation) {
        Model model = new Model();
        model.name = name;
        model.pixels = pixels;
        model.saturation = saturation;
        return model;
    }

    protected String getStringDescriptor(int index) {
        switch (index) {
        case 1:
            return "Ralvadex";
        case 2:
            return model.name;
        default:
            return serialNumber;
        }
    }

    // ------------------------------------------------------------------ messages in

    protected void bulkOut(int endpoint, byte[] data) throws IOException {
        if (data.length < 64 || (data[0] & 0xFF) != 0xC1 || (data[1] & 0xFF) != 0xC0) {
            throw new IOException("Simulated " + model.name + ": not a binary-protocol message");
        }
        int flags = word(data, 4);
        int type = dword(data, 8);
        int immediateLength = data[23] & 0xFF;
        int remaining = dword(data, 40);
        int payloadLength = remaining - 20;
        if (immediateLength > 16 || payloadLength < 0 || data.length != 44 + remaining
                || !validChecksum(data, 44 + payloadLength) || !validFooter(data, 60 + payloadLength)) {
            reply(message(type, FLAG_RESPONSE | FLAG_NACK, null));
            return;
        }
        byte[] in = (immediateLength > 0) ? Arrays.copyOfRange(data, 24, 24 + immediateLength)
                : Arrays.copyOfRange(data, 44, 44 + payloadLength);
        if ((flags & FLAG_ACK_REQUESTED) != 0) {
            boolean done = command(type, in);
            reply(message(type, FLAG_RESPONSE | (done ? FLAG_ACK : FLAG_NACK), null));
            return;
        }
        for (int request : model.spectrumRequests) {
            if (request == type) {
                int count = (model.selfDescribing && in.length >= 4) ? dword(in, 0) : 1;
                ByteArrayOutputStream spectra = new ByteArrayOutputStream();
                for (int i = 0; i < count; i++) {
                    spectra.write(spectrumBytes(0));
                }
                reply(message(type, FLAG_RESPONSE, spectra.toByteArray()));
                return;
            }
        }
        if (type == 0x101100) { // raw spectrum
            reply(message(type, FLAG_RESPONSE, spectrumBytes(model.rawOffset)));
            return;
        }
        byte[] answer = query(type, in);
        reply(message(type, FLAG_RESPONSE | ((answer == null) ? FLAG_NACK : 0), answer));
    }

    /** @return the answer of a query, or null when the device has none */
    protected byte[] query(int type, byte[] in) {
        switch (type) {
        case 0x420004: // detector temperature: at the set point while the TEC runs
            return model.tec ? floatBytes(tecEnabled ? tecSetPoint : 25.0f) : null;
        case 0x420000:
            return model.tec ? new byte[] { (byte) (tecEnabled ? 1 : 0) } : null;
        case 0x420001:
            return model.tec ? floatBytes(tecSetPoint) : null;
        case 0x100822:
            return model.dataBuffer ? intBytes(bufferCapacity) : null;
        case 0x100900:
            return model.dataBuffer ? intBytes(bufferElements) : null;
        case 0x110000:
            return intBytes((int) integrationTime);
        case 0x1D0000: // battery charge, percent
            return (batteryLevel < 0) ? null : intBytes(batteryLevel());
        case 0x1D0002: // battery temperature: the ambient 25 degrees
            return (batteryLevel < 0) ? null : floatBytes(25.0f);
        case 0x600010: // I2C read: 0, address, count; what was last written to the address
            if (!model.selfDescribing || in.length < 3) {
                return null;
            }
            return Arrays.copyOf(i2c.getOrDefault(in[1] & 0xFF, new byte[0]), in[2] & 0xFF);
        case 0x500010: // SPI: 0, 0, message; the simulated bus is a loopback
            return model.selfDescribing && in.length >= 2 ? Arrays.copyOfRange(in, 2, in.length) : null;
        default:
            byte[] value = values.get(key(type, in));
            return (value == null) ? values.get(key(type, null)) : value;
        }
    }

    /** Carries out a command; @return false when the device cannot */
    protected boolean command(int type, byte[] in) {
        if (type == model.setIntegrationTime && in.length == 4) {
            integrationTime = dword(in, 0) & 0xFFFFFFFFL;
            return true;
        }
        switch (type) {
        case 0x420010:
            tecEnabled = in.length > 0 && in[0] != 0;
            return model.tec;
        case 0x420030:
            tecSetPoint = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            return model.tec;
        case 0x100830: // clear buffer
            bufferElements = 0;
            return model.dataBuffer;
        case 0x100831: // buffer capacity
            bufferCapacity = dword(in, 0);
            bufferElements = Math.min(bufferElements, bufferCapacity);
            return model.dataBuffer;
        case 0x100902: // start acquisition
            acquiring = true;
            return model.dataBuffer;
        case 0x100000: // abort acquisition
            acquiring = false;
            return model.dataBuffer;
        case 0x300010: // single strobe delay and width
        case 0x300011:
            put(type, in);
            return model.strobes;
        case 0x110120: // simulated trigger
            return model.selfDescribing;
        case 0x1D0004: // deplete the battery
            if (batteryLevel >= 0 && depletingSince == 0) {
                depletingSince = System.currentTimeMillis();
            }
            return batteryLevel >= 0;
        case 0x600020: // I2C write: 0, address, data
            if (!model.selfDescribing || in.length < 2) {
                return false;
            }
            i2c.put(in[1] & 0xFF, Arrays.copyOfRange(in, 2, in.length));
            return true;
        default:
            break;
        }
        // a setting X+0x10 is what the query X reads back; indexed settings keep their index
        int queryType = type - 0x10;
        int indexLength = indexLength(queryType);
        if (!values.containsKey(key(queryType, null)) && !hasIndexed(queryType)) {
            return false;
        }
        if (in.length < indexLength) {
            return false;
        }
        byte[] index = Arrays.copyOf(in, indexLength);
        byte[] value = Arrays.copyOfRange(in, indexLength, in.length);
        values.put(key(queryType, indexLength > 0 ? index : null), value);
        return true;
    }

    /** @return the battery's charge now, in percent */
    private int batteryLevel() {
        long seconds = (depletingSince == 0) ? 0 : (System.currentTimeMillis() - depletingSince) / 1000;
        return (int) Math.max(0, batteryLevel - seconds);
    }

    /** @return the number of leading bytes that select among the values of a query */
    static int indexLength(int queryType) {
        switch (queryType) {
        case 0x180101:
        case 0x181101:
        case 0x182101:
        case 0x183101:
        case 0x000940:
            return 1;
        case 0x810021:
        case 0x810041:
            return 2;
        default:
            return 0;
        }
    }

    private boolean hasIndexed(int queryType) {
        String prefix = Integer.toHexString(queryType) + "/";
        for (String key : values.keySet()) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ spectra

    private byte[] spectrumBytes(int offset) throws IOException {
        int[] counts = spectrum(model.pixels, integrationTime, model.saturation);
        int at = model.metadataLength;
        byte[] bytes = new byte[at + model.pixels * model.pixelBytes];
        if (at > 0) { // protocol 1, metadata length, time stamp in microseconds, pixel format 1
            bytes[0] = 1;
            bytes[1] = (byte) at;
            long micros = System.nanoTime() / 1000;
            for (int b = 0; b < 8; b++) {
                bytes[4 + b] = (byte) (micros >> (8 * b));
            }
            bytes[16] = 1;
        }
        for (int i = 0; i < model.pixels; i++) {
            int count = Math.min(model.saturation, counts[i] + offset);
            for (int b = 0; b < model.pixelBytes; b++) {
                bytes[at + i * model.pixelBytes + b] = (byte) (count >> (8 * b));
            }
        }
        if (model.dataBuffer && acquiring) {
            bufferElements = Math.min(bufferCapacity, bufferElements + 1);
        }
        return bytes;
    }

    // ------------------------------------------------------------------ messages out

    /** @return a framed message: immediate data up to 16 bytes, else a payload */
    static byte[] message(int type, int flags, byte[] data) {
        byte[] payload = (data != null && data.length > 16) ? data : new byte[0];
        byte[] message = new byte[64 + payload.length];
        message[0] = (byte) 0xC1;
        message[1] = (byte) 0xC0;
        message[2] = 0x00;
        message[3] = 0x11;
        message[4] = (byte) flags;
        message[5] = (byte) (flags >> 8);
        for (int i = 0; i < 4; i++) {
            message[8 + i] = (byte) (type >> (8 * i));
            message[40 + i] = (byte) ((payload.length + 20) >> (8 * i));
        }
        message[22] = 1; // MD5
        if (data != null && data.length <= 16) {
            message[23] = (byte) data.length;
            System.arraycopy(data, 0, message, 24, data.length);
        }
        System.arraycopy(payload, 0, message, 44, payload.length);
        System.arraycopy(md5(message, 44 + payload.length), 0, message, 44 + payload.length, 16);
        byte[] footer = { (byte) 0xC5, (byte) 0xC4, (byte) 0xC3, (byte) 0xC2 };
        System.arraycopy(footer, 0, message, 60 + payload.length, 4);
        return message;
    }

    private static boolean validChecksum(byte[] data, int length) {
        return data[22] != 1 || Arrays.equals(md5(data, length), Arrays.copyOfRange(data, length, length + 16));
    }

    private static boolean validFooter(byte[] data, int at) {
        return (data[at] & 0xFF) == 0xC5 && (data[at + 1] & 0xFF) == 0xC4 && (data[at + 2] & 0xFF) == 0xC3
                && (data[at + 3] & 0xFF) == 0xC2;
    }

    private static byte[] md5(byte[] data, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data, 0, length);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ values

    protected void put(int type, byte[] value) {
        values.put(key(type, null), value);
    }

    protected void put(int type, int index, byte[] value) {
        values.put(key(type, new byte[] { (byte) index }), value);
    }

    protected void put(int type, byte[] index, byte[] value) {
        values.put(key(type, index), value);
    }

    private static String key(int type, byte[] index) {
        String key = Integer.toHexString(type);
        int length = indexLength(type);
        if (index != null && length > 0 && index.length >= length) {
            key += "/" + Arrays.toString(Arrays.copyOf(index, length));
        }
        return key;
    }

    /** @return a pixel range: first and last pixel, 32-bit little-endian each */
    static byte[] range(int first, int last) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(first).putInt(last).array();
    }

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] intBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    static byte[] floatBytes(float value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }
}
