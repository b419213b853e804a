package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.unirs232.UniRS232;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class MPM2000Test {

    @Test
    void goesToTheIndicesMPProductTestPicks() throws Exception {
        UniRS232 port = new UniRS232();
        port.openPort("/dev/ttyUSB0");
        port.setBaudRate(9600);
        port.setReadTimeout(1000);
        MPM2000 mpm = new MPM2000(port);

        assertFalse(mpm.getSerialNumber().isEmpty());
        for (int index : new int[] { 17, 3 }) {
            mpm.goToIndex(index);
            assertEquals(index, mpm.getCurrentIndex());
        }
        port.closePort();
    }
}
