// Stand-in for an MMS Raman spectrometer (see README), under its own vendor ID: it answers the
// packet commands of the MMS Raman driver (opcode, packet length and schema, then the fields;
// replies with a 64-byte header holding a status byte, then bulk data) and keeps the device's
// state: integration time, CCD temperature regulation, shutter, laser, calibration, and the
// exposures with their reconstruction; firmware images and the master clock rate are taken
// without effect. Light reaches the CCD only while the shutter is open and the laser emits
// (present, safety key on, remote enabled); the lit counts are those of the spectrum file
// (SimulatedDevice.spectrum) over a constant dark level.
package com.ralvadex.uniusb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MMSRamanDevice extends SimulatedDevice {

    static final int VENDOR_ID = 0x1834;

    static final int WIDTH = 1024;

    static final int HEIGHT = 64;

    static final int BITS_PER_PIXEL = 16;

    static final int SATURATION = (1 << BITS_PER_PIXEL) - 1;

    /** Counts of every pixel without light. */
    static final int DARK_LEVEL = 100;

    static final int MINIMUM_MS = 10;

    static final int MAXIMUM_MS = 600000;

    static final float AMBIENT_CELSIUS = 22.0f;

    /** Wavelength calibration that the stored calibration's points lie on. */
    static final double[] CALIBRATION_POLYNOMIAL = { 790.0, 0.21, -1.5e-5, 2.0e-9 };

    private static final int HEADER = 64;

    private float integrationTime;

    private boolean regulation;

    private float setpoint = 10.0f;

    private boolean shutterOpen;

    private float laserWavelength = 785.0f;

    private boolean remoteEnabled;

    /** Setting uniusb.raman.laser: "keyoff" turns the safety key off, "absent" removes the laser. */
    private boolean safetyKeyOn = !"keyoff".equals(System.getProperty("uniusb.raman.laser"));

    private boolean laserPresent = !"absent".equals(System.getProperty("uniusb.raman.laser"));

    private byte[] calibration;

    private boolean exposing;

    private int exposureType;

    private long exposureStart;

    private int[][] pendingImage;

    private final Map<Integer, int[][]> images = new HashMap<Integer, int[][]>();

    public MMSRamanDevice(int productID, String serial) {
        super(productID, serial);
        calibration = factoryCalibration(serial);
        reset();
    }

    protected int vendorID() {
        return VENDOR_ID;
    }

    protected String getStringDescriptor(int index) {
        return (index == 1) ? "MMS" : serialNumber;
    }

    private void reset() {
        integrationTime = 0.1f;
        regulation = false;
        shutterOpen = false;
        remoteEnabled = false;
        exposing = false;
        images.clear();
    }

    private boolean laserEmits() {
        return laserPresent && safetyKeyOn && remoteEnabled;
    }

    protected void bulkOut(int endpoint, byte[] data) throws IOException {
        int command = data[0] & 0xFF;
        byte[] fields = new byte[HEADER - 7];
        byte[] bulk = null;
        boolean ok = true;
        switch (command) {
        case 0x03: // CCD temperature information
            fields[0] = flag(regulation);
            putFloat(fields, 1, setpoint);
            putFloat(fields, 5, regulation ? setpoint : AMBIENT_CELSIUS);
            fields[9] = 0; // thermistor fault
            fields[10] = flag(regulation); // temperature lock
            break;
        case 0x04: // set CCD temperature regulation and setpoint
            regulation = data[6] == 1;
            setpoint = Float.intBitsToFloat(dword(data, 7));
            break;
        case 0x05: // read calibration
            bulk = calibration;
            break;
        case 0x06: // write calibration
            calibration = new byte[data.length - HEADER];
            System.arraycopy(data, HEADER, calibration, 0, calibration.length);
            break;
        case 0x07: // open shutter
        case 0x08: // close shutter
            shutterOpen = command == 0x07;
            fields[0] = flag(shutterOpen);
            break;
        case 0x09: // get integration time, in seconds
            putFloat(fields, 0, integrationTime);
            break;
        case 0x0A: { // set integration time, in seconds
            float seconds = Float.intBitsToFloat(dword(data, 6));
            ok = seconds * 1000 >= MINIMUM_MS && seconds * 1000 <= MAXIMUM_MS;
            if (ok) {
                integrationTime = seconds;
            }
            break;
        }
        case 0x0B: // start exposure: shutter state, type
            shutterOpen = data[6] == 1;
            exposureType = data[7];
            exposing = true;
            exposureStart = System.nanoTime();
            pendingImage = expose();
            break;
        case 0x0C: // query exposure
            fields[0] = flag(exposing && exposureDone());
            break;
        case 0x0D: // end exposure: shutter state afterwards
            exposing = false;
            shutterOpen = data[6] == 1;
            break;
        case 0x0E: // get exposure
            ok = exposing && exposureDone();
            if (ok) {
                images.put(exposureType, pendingImage);
                fields[0] = (byte) exposureType;
                putInt(fields, 1, WIDTH * HEIGHT * (BITS_PER_PIXEL / 8));
                bulk = new byte[WIDTH * HEIGHT * 2];
                for (int row = 0; row < HEIGHT; row++) {
                    for (int column = 0; column < WIDTH; column++) {
                        int at = 2 * (row * WIDTH + column);
                        bulk[at] = (byte) pendingImage[row][column];
                        bulk[at + 1] = (byte) (pendingImage[row][column] >> 8);
                    }
                }
            }
            break;
        case 0x0F: // reconstruction: 1 light less dark, 2 dark
            bulk = reconstruct(data[6], fields);
            ok = bulk != null;
            break;
        case 0x12: // model number
            putString(fields, "MMS Raman");
            break;
        case 0x14: // serial number
            putString(fields, serialNumber);
            break;
        case 0x16: // spectrometer information
            spectrometerInfo(fields);
            break;
        case 0x17: // FX2 firmware
        case 0x18: // DSP firmware
        case 0x19: // FPGA firmware: the image's length, then the image
            ok = dword(data, 6) == data.length - HEADER;
            break;
        case 0x1C: // master clock rate code, taken without effect
            break;
        case 0x1F: // reset
            reset();
            break;
        case 0x20: // laser information
            ok = data[6] == 1;
            if (ok) {
                fields[0] = flag(remoteEnabled);
                putFloat(fields, 1, laserWavelength);
                fields[5] = flag(safetyKeyOn);
                fields[6] = flag(laserPresent);
                fields[7] = 0; // fault
                fields[8] = 1; // temperature lock
                fields[9] = flag(laserEmits());
            }
            break;
        case 0x21: // set laser: remote enable, wavelength
            ok = data[6] == 1;
            if (ok) {
                remoteEnabled = data[7] == 1;
                laserWavelength = Float.intBitsToFloat(dword(data, 8));
            }
            break;
        default:
            throw new IOException("Simulated MMS Raman: unknown command 0x" + Integer.toHexString(command));
        }
        byte[] header = new byte[HEADER];
        int length = HEADER + ((ok && bulk != null) ? bulk.length : 0);
        header[0] = data[0];
        putInt(header, 1, length);
        header[5] = data[5];
        header[6] = flag(ok);
        if (ok) {
            System.arraycopy(fields, 0, header, 7, fields.length);
        }
        reply(header);
        if (ok && bulk != null) {
            reply(bulk);
        }
    }

    private boolean exposureDone() {
        return (System.nanoTime() - exposureStart) / 1000 >= integrationMicros();
    }

    private long integrationMicros() {
        return Math.round(integrationTime * 1e6);
    }

    /**
     * The image the started exposure will give: the dark level, plus the light while it reaches
     * the CCD.
     */
    private int[][] expose() throws IOException {
        int[] light = (shutterOpen && laserEmits())
                ? spectrum(WIDTH, integrationMicros(), SATURATION - DARK_LEVEL) : new int[WIDTH];
        int[][] image = new int[HEIGHT][WIDTH];
        for (int row = 0; row < HEIGHT; row++) {
            for (int column = 0; column < WIDTH; column++) {
                image[row][column] = DARK_LEVEL + light[column];
            }
        }
        return image;
    }

    /**
     * @return the intensities of the reconstruction as floats, or null when its exposures are
     *         missing
     */
    private byte[] reconstruct(int type, byte[] fields) {
        int[][] light = images.get(1);
        int[][] dark = images.get(2);
        if (dark == null || (type == 1 && light == null) || (type != 1 && type != 2)) {
            return null;
        }
        boolean saturated = false;
        byte[] bulk = new byte[WIDTH * 4];
        for (int column = 0; column < WIDTH; column++) {
            double sum = 0;
            for (int row = 0; row < HEIGHT; row++) {
                if (type == 1) {
                    sum += light[row][column] - dark[row][column];
                    saturated |= light[row][column] >= SATURATION;
                } else {
                    sum += dark[row][column];
                }
            }
            putFloat(bulk, 4 * column, (float) (sum / HEIGHT));
        }
        fields[0] = 1; // algorithm: row average
        fields[1] = (byte) type;
        fields[2] = flag(saturated);
        fields[3] = (byte) WIDTH;
        fields[4] = (byte) (WIDTH >> 8);
        return bulk;
    }

    /** Fields of the spectrometer information reply, from byte 7 of the reply. */
    private void spectrometerInfo(byte[] f) {
        putShort(f, 0, WIDTH);
        putShort(f, 2, HEIGHT);
        f[4] = (byte) BITS_PER_PIXEL;
        f[5] = 1; // CCD type
        f[6] = 1; // shutter
        putInt(f, 7, MINIMUM_MS);
        putInt(f, 11, MAXIMUM_MS);
        f[15] = 1; // calibration
        f[16] = 1; // reconstruction
        f[17] = 1; // CCD temperature regulation
        putShort(f, 18, 0); // CCD setpoints, degrees Celsius
        putShort(f, 20, 30);
        f[22] = 1; // lasers
        f[23] = 0; // no laser temperature regulation
        f[28] = 0; // no laser power regulation
        version(f, 33, 3, 0, 3, 0); // DSP
        version(f, 37, 1, 2, 0, 0); // FPGA
        version(f, 41, 2, 0, 1, 0); // USB
        f[45] = 4; // general I/O lines
        f[46] = 2; // accessory I/O lines
        putShort(f, 47, 500); // A/D clock
        putShort(f, 49, 3); // line binning
    }

    /** The version a.b.c.d as the driver reads it: d first. */
    private static void version(byte[] f, int at, int a, int b, int c, int d) {
        f[at] = (byte) d;
        f[at + 1] = (byte) c;
        f[at + 2] = (byte) b;
        f[at + 3] = (byte) a;
    }

    /** The calibration stored at the factory, in the layout the driver writes and reads. */
    private static byte[] factoryCalibration(String serial) {
        int[] maskIndices = { 0, 3, 5, 6 };
        int[] xAlignments = { 1, 3 };
        int[] yAlignments = { 0, 2 };
        int[] shifts = { 0, 1, -1, 2 };
        float[] pixels = { 50, 200, 400, 600, 800, 1000 };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, maskIndices.length);
        writeShort(out, 2); // mask ratio
        out.write(0); // mask not flipped
        out.write(0); // spectra not flipped
        for (int index : maskIndices) {
            writeInt(out, index);
        }
        writeShort(out, xAlignments.length);
        for (int x : xAlignments) {
            writeShort(out, x);
        }
        writeShort(out, yAlignments.length);
        for (int y : yAlignments) {
            writeShort(out, y);
        }
        writeShort(out, 6); // source peaks
        for (int shift : shifts) {
            writeShort(out, shift);
        }
        writeInt(out, 3); // polynomial order
        writeInt(out, pixels.length);
        for (float pixel : pixels) {
            writeInt(out, Float.floatToIntBits(pixel));
        }
        for (float pixel : pixels) {
            double p = pixel;
            double[] c = CALIBRATION_POLYNOMIAL;
            float wavelength = (float) (c[0] + p * (c[1] + p * (c[2] + p * c[3])));
            writeInt(out, Float.floatToIntBits(wavelength));
        }
        writeShort(out, 4); // dead pixel columns, left
        writeShort(out, 4); // and right
        for (String text : new String[] { "Factory", "Hadamard 4", "Neon-Argon", serial }) {
            writeShort(out, text.length() + 1);
            for (int i = 0; i < text.length(); i++) {
                out.write(text.charAt(i));
            }
            out.write(0);
        }
        return out.toByteArray();
    }

    private static byte flag(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    private static void putShort(byte[] data, int at, int value) {
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] data, int at, int value) {
        putShort(data, at, value);
        putShort(data, at + 2, value >> 16);
    }

    private static void putFloat(byte[] data, int at, float value) {
        putInt(data, at, Float.floatToIntBits(value));
    }

    /** A word holding the length of the string (without its NUL), then the string. */
    private static void putString(byte[] fields, String text) {
        putShort(fields, 0, text.length());
        for (int i = 0; i < text.length(); i++) {
            fields[2 + i] = (byte) text.charAt(i);
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }
}
