/*
 * Runs Wrapper's main and its open, close and scan methods against the devices named in
 * uniusb.devices, which read their counts from a spectrum file. runMain captures everything
 * printed. The bus is cleared after each test so that devices do not carry over.
 */
package com.ralvadex.omnidriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The simple Wrapper program against simulated USB2000+ devices. */
class WrapperTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    /**
     * The finally block restores the console even when main throws, which the no-device test
     * depends on.
     */
    static String runMain() {
        String printed;
        SimulatedBus.capture();
        try {
            Wrapper.main(new String[0]);
        } finally {
            printed = SimulatedBus.printed();
        }
        return printed;
    }

    @Test
    void mainOpensEachDeviceAndScansAtItsIntegrationTime() throws Exception {
        SimulatedBus.spectrum(dir, "10\n20\n30\n");
        // Devices listed in this order become spec 0 and spec 1.
        System.setProperty("uniusb.devices", "4126:FIRST,4126:SECOND");

        String out = runMain();

        // pixel 500 is line 500 % 3 = 2 (30 counts per 100 ms), at 1 s and then 2 s
        assertTrue(out.contains("spec 0, name USB2000Plus, SN: FIRST"), out);
        assertTrue(out.contains("spec 0, value 300.0"), out);
        assertTrue(out.contains("spec 1, name USB2000Plus, SN: SECOND"), out);
        // The second device scans twice as long, so it reads twice the first device's value.
        assertTrue(out.contains("spec 1, value 600.0"), out);
    }

    @Test
    void failedScanIsNull() throws Exception {
        SimulatedBus.spectrum(dir, "10\n");
        System.setProperty("uniusb.devices", "4126:FIRST");
        Wrapper wrapper = new Wrapper();
        // The count of devices opened.
        assertEquals(1, wrapper.openAllSpectrometers());
        wrapper.closeSpectrometer(0);
        // After the close, a scan gives null instead of throwing.
        assertNull(wrapper.getScan(0));
    }

    @Test
    void mainWithoutDevicesFailsAtIndexZero() {
        // With no devices listed, main fails at the first index.
        assertThrows(ArrayIndexOutOfBoundsException.class, WrapperTest::runMain);
        assertEquals(0, new Wrapper().openAllSpectrometers());
    }
}
