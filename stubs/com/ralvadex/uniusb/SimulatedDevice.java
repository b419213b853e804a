// Stand-in for the spectrometers on the bus (see README): a simulated device keeps its state and
// answers the bytes sent to it with the bytes it queues for reading.
package com.ralvadex.uniusb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public abstract class SimulatedDevice {

    final int productID;

    protected final String serialNumber;

    private boolean open;

    /** Bytes waiting to be read, in the order the device produced them. */
    private final ArrayDeque<Byte> replies = new ArrayDeque<Byte>();

    protected SimulatedDevice(int productID, String serialNumber) {
        this.productID = productID;
        this.serialNumber = serialNumber;
    }

    /** @return the simulated device of the product */
    static SimulatedDevice create(int productID, String serial) {
        switch (productID) {
        case 4126: // USB2000+
            return new CommandByteDevice(productID, serial, "USB2000+ 2.41.1", 2048, 1, 65535)
                    .withBoardTemperature();
        case 4160: // Torus
            return new CommandByteDevice(productID, serial, "Torus 2.41.1", 2048, 1, 65535)
                    .withBoardTemperature();
        case 4171: // Flame-NIR
            return new CommandByteDevice(productID, serial, "Flame-NIR 1.00.2", 128, 1, 65535)
                    .setInfo(17, "disabled").withBoardTemperature();
        case 4172: // Flame-U
            return new CommandByteDevice(productID, serial, "FlameU 3.01.0", 2560, 1, 65535).withAutonulling();
        case 4166: // Maya LSL (0x1046)
            return new CommandByteDevice(productID, serial, "MayaLSL 2.05.0", 2048, 1, 65535).withAutonulling();
        case 4138: // Maya2000 Pro (0x102A)
            return new CommandByteDevice(productID, serial, "MayaPro2000 1.00.0", 2304, 1, 65535).withAutonulling();
        case 4112: // NIR256 (0x1010)
            return new CommandByteDevice(productID, serial, "NIR256 1.02.0", 256, 1000, 65535).setInfo(17, "disabled");
        case 4108: // NIR512 (0x100C)
            return new CommandByteDevice(productID, serial, "NIR512 1.02.0", 512, 1000, 65535).setInfo(17, "disabled");
        case 4136: // NIRQuest256 (0x1028)
            return new CommandByteDevice(productID, serial, "NIRQuest256 2.10.0", 256, 1000, 65535)
                    .setInfo(17, "disabled").setInfo(18, "65000").withCooler();
        case 4134: // NIRQuest512 (0x1026)
            return new CommandByteDevice(productID, serial, "NIRQuest512 2.10.0", 512, 1000, 65535)
                    .setInfo(17, "disabled").setInfo(18, "65000").withCooler();
        case 4098: // USB2000 (0x1002)
            return new CommandByteDevice(productID, serial, "USB2000 2.41.0", 2048, 1000, 4095);
        case 4130: // USB4000 (0x1022)
            return new CommandByteDevice(productID, serial, "USB4000 3.00.1", 3648, 1, 65535)
                    .withBoardTemperature();
        case 4116: // USB650 (0x1014)
            return new CommandByteDevice(productID, serial, "USB650 2.00.0", 2048, 1000, 4095);
        case 4132: // USB325 (0x1024)
            return new CommandByteDevice(productID, serial, "USB325 2.00.0", 512, 1000, 4095);
        case 4147: // S8378 prototype (0x1033)
            return new CommandByteDevice(productID, serial, "S8378 0.90.0", 1024, 1, 65535);
        case 8192: // Jaz (0x2000)
            return new JazDevice(productID, serial);
        case 4100: // ADC1000-USB
            return new ADC1000Device(productID, serial);
        case 0: // MMS Raman (vendor 0x1834)
            return new MMSRamanDevice(productID, serial);
        case 4164: // Apex (0x1044)
            return new CommandByteDevice(productID, serial, "Apex 1.00.0", 2048, 1, 65535).withAutonulling();
        case 8195: // Blaze (0x2003)
        case 16384: // STS (0x4000)
        case 16388: // QE Pro (0x4004)
        case 20480: // Ventana (0x5000)
        case 20481: // W1064m (0x5001)
        case 20482: // W1064VisNir (0x5002)
            return BinaryProtocolDevice.create(productID, serial);
        default:
            throw new IllegalArgumentException("uniusb.devices: no simulation of product " + productID);
        }
    }

    void open() throws IOException {
        if (open) {
            throw new IOException("USB device " + serialNumber + " is already open");
        }
        open = true;
    }

    void close() {
        open = false;
        replies.clear();
    }

    boolean isOpen() {
        return open;
    }

    /** Handles bytes written to an OUT endpoint. */
    protected abstract void bulkOut(int endpoint, byte[] data) throws IOException;

    /** Reads queued bytes; fails like a timed-out transfer when fewer are waiting. */
    protected void bulkIn(int endpoint, byte[] data, int numBytes) throws IOException {
        if (replies.size() < numBytes) {
            replies.clear();
            throw new IOException("USB read timed out on endpoint 0x" + Integer.toHexString(endpoint));
        }
        for (int i = 0; i < numBytes; i++) {
            data[i] = replies.poll();
        }
    }

    protected void reply(byte... bytes) {
        for (byte b : bytes) {
            replies.add(b);
        }
    }

    protected abstract String getStringDescriptor(int index);

    /** @return the USB vendor ID the device answers to */
    protected int vendorID() {
        return USB.VENDOR_ID;
    }

    /**
     * The spectrum file's counts (-Duniusb.spectrum), repeated to fill the pixels, scaled from
     * 100 ms to the integration time and capped at the saturation level; zeros without a file.
     */
    public static int[] spectrum(int pixels, long integrationTimeMicros, int saturation) throws IOException {
        int[] counts = new int[pixels];
        String file = System.getProperty("uniusb.spectrum");
        if (file == null || file.isEmpty()) {
            return counts;
        }
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        for (int i = 0; i < pixels && !lines.isEmpty(); i++) {
            double value = Double.parseDouble(lines.get(i % lines.size()).trim())
                    * integrationTimeMicros / 100000.0;
            counts[i] = (int) Math.min(saturation, Math.round(value));
        }
        return counts;
    }

    protected static int word(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    protected static int dword(byte[] data, int offset) {
        return word(data, offset) | word(data, offset + 2) << 16;
    }
}
