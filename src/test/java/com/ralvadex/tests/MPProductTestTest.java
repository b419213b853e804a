/*
 * Runs MPProductTest.main with its printing captured. The output must show that the program read a
 * serial number and moved to 16 indices, and it must contain no exception text.
 */
package com.ralvadex.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import org.junit.jupiter.api.Test;

/** The MPProductTest program moves an MPM2000 on the simulated serial port to its indices. */
class MPProductTestTest {

    @Test
    void programReadsTheSerialNumberAndMovesToSixteenIndices() {
        String out;
        SimulatedBus.capture();
        try {
            MPProductTest.main(new String[0]);
        } finally {
            // The finally block collects the captured output even when main throws, so the
            // assertions still see it.
            out = SimulatedBus.printed();
        }
        assertTrue(out.contains("after setting params\nserial number is "), out);
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of occurrences, even at the end of the output.
        assertEquals(16, out.split("moving to ", -1).length - 1, out);
        assertFalse(out.contains("exception"), out);
    }
}
