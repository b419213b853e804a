package com.ralvadex.omnidriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.uniusb.USB;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the simple Wrapper program against simulated USB2000+ devices. */
class WrapperTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        System.clearProperty("uniusb.devices");
        System.clearProperty("uniusb.spectrum");
        USB.reset();
    }

    static String runMain() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            Wrapper.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    @Test
    void mainOpensEachDeviceAndScansAtItsIntegrationTime() throws Exception {
        Path spectrum = Files.write(dir.resolve("spectrum.txt"), "10\n20\n30\n".getBytes());
        System.setProperty("uniusb.devices", "4126:FIRST,4126:SECOND");
        System.setProperty("uniusb.spectrum", spectrum.toString());
        USB.reset();

        String out = runMain();

        // pixel 500 is line 500 % 3 = 2 (30 counts per 100 ms), at 1 s and then 2 s
        assertTrue(out.contains("spec 0, name USB2000Plus, SN: FIRST"), out);
        assertTrue(out.contains("spec 0, value 300.0"), out);
        assertTrue(out.contains("spec 1, name USB2000Plus, SN: SECOND"), out);
        assertTrue(out.contains("spec 1, value 600.0"), out);
    }

    @Test
    void mainWithoutDevicesFailsAtIndexZero() {
        USB.reset();
        assertThrows(ArrayIndexOutOfBoundsException.class, WrapperTest::runMain);
        assertEquals(0, new Wrapper().openAllSpectrometers());
    }
}
