package com.ralvadex.omnidriver.api.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.tests.STSBenchTest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The STSBenchTest program reads the bench of an STS; its save is refused without a key. */
class STSBenchTestTest {

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    @Test
    void programPrintsTheBenchAndCannotSaveWithTheRefusedKey() {
        System.setProperty("uniusb.devices", "4126,16384:STS1");
        String text;
        SimulatedBus.capture();
        try {
            STSBenchTest.main(new String[0]);
        } finally {
            text = SimulatedBus.printed();
        }

        // only the STS has a bench; its values come from the simulated device
        assertTrue(text.startsWith("Reading existing bench info...\nBench info:\nserial number: DSTS1\nID: BENCH-1\n"
                + "slit: 25\ngrating: G1\nfilter: none\nfiber: 400\nshutter: false\n"
                + "Failed to save STS parameters.\n"), text);
        assertEquals(1, text.split("Bench info:").length - 1, text);

        // the new values stayed in memory: the device keeps its bench
        Wrapper wrapper = new Wrapper();
        assertEquals(2, wrapper.openAllSpectrometers());
        assertEquals("BENCH-1", wrapper.getSTSBench(1).getID());
        assertEquals("DSTS1", wrapper.getDetector(1, 0).getSerialNumber());
        wrapper.closeAllSpectrometers();
    }
}
