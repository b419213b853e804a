package com.ralvadex.omnidriver.features.spibus;

import java.io.IOException;

/**
 * <TT>SPIBus</TT> implements basic functionality for the Serial Peripheral Interface (SPI)
 * protocol.
 */
public interface SPIBus
{
    /**
     * Read or write a set of bytes
     * from the Serial Peripheral Interface bus.
     *
     * @param dataToSend the data to send to the SPI.
     * 
     * @param byteCount the length of the byte array
     * 
     * @return the array of bytes received from the SPI bus.
     * 
     * @throws IOException if there is an I/O exception communicating
     *         with the device.
     */
    byte[] getSPIBytes(byte[] dataToSend, int byteCount)
        throws IOException;
}
