// Stand-in for the spectrometers on the bus (see README): a simulated device keeps its state and
// answers the bytes sent to it with the bytes it queues for reading.
package com.ralvadex.uniusb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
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
            return new CommandByteDevice(productID, serial, "USB2000+ 2.41.1", 2048, 1, 65535);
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

    /**
     * The spectrum file's counts (-Duniusb.spectrum), repeated to fill the pixels, scaled from
     * 100 ms to the integration time and capped at the saturation level; zeros without a file.
     */
    protected int[] spectrum(int pixels, long integrationTimeMicros, int saturation) throws IOException {
        int[] counts = new int[pixels];
        String file = System.getProperty("uniusb.spectrum");
        if (file == null || file.isEmpty()) {
            return counts;
        }
        List<String> lines = Files.readAllLines(Paths.get(file));
        lines.removeIf(line -> line.trim().isEmpty());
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
