package com.ralvadex.omnidriver;

import com.ralvadex.uniusb.USB;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** For the tests: the settings of the USB stand-in, and what a program prints. */
public class SimulatedBus {

    private static final String[] SETTINGS = { "uniusb.devices", "uniusb.spectrum", "uniusb.plugins",
            "uniusb.jaz.channels", "uniusb.raman.laser", "uniusb.batteries" };

    private static PrintStream out;

    private static PrintStream err;

    private static ByteArrayOutputStream printed;

    /** Writes the counts, one a line, to a spectrum file in dir and names it in uniusb.spectrum. */
    public static void spectrum(Path dir, String counts) throws IOException {
        System.setProperty("uniusb.spectrum", Files.write(dir.resolve("spectrum.txt"), counts.getBytes()).toString());
    }

    /**
     * Clears the settings and looks at the bus, which then has no devices: the next test's devices
     * are new even when it lists the same ones.
     */
    public static void clear() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        new USB(false).getNumberOfDevices(USB.VENDOR_ID, 0);
    }

    /** Sends what is printed on System.out and System.err to a buffer, until {@link #printed()}. */
    public static void capture() {
        out = System.out;
        err = System.err;
        printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
    }

    /** @return what was printed since {@link #capture()}, lines ending in \n; printing goes to the console again */
    public static String printed() {
        System.setOut(out);
        System.setErr(err);
        return printed.toString().replace(System.lineSeparator(), "\n");
    }
}
