package com.ralvadex.omnidriver.features.i2cbus;

import java.io.IOException;

/**
 * Reads and writes bytes of a device on the spectrometer's I2C bus.
 */
public interface I2CBus {

    /** @return numBytes bytes read from the device at the address */
    byte[] getI2CBytes(byte address, byte numBytes) throws IOException;

    /** Writes numBytes bytes of the buffer to the device at the address; @return the count written */
    int setI2CBytes(byte address, byte numBytes, byte[] buffer) throws IOException;
}
