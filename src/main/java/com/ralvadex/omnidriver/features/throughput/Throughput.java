package com.ralvadex.omnidriver.features.throughput;

import java.io.IOException;

/**
 * Fast acquisition: spectra taken back to back into the device's buffer and read in batches,
 * each with the metadata the device records for it.
 */
public interface Throughput
{
    public void setIntegration(int microseconds) throws IOException;

    /** @return the integration time last set through this feature, in microseconds */
    public int getIntegration();

    public void setBufferEnable(boolean enable) throws IOException;

    /** @return whether buffering was last switched on through this feature */
    public boolean getBufferEnable();

    public void clearBuffer() throws IOException;

    /** Sets how many spectra one trigger takes back to back. */
    public void setB2BCapacity(int capacity) throws IOException;

    /** @return the back-to-back count last set through this feature */
    public int getB2BCapacity();

    /** Asks the device for the next count spectra; they are read with getSpectrumWithMetaData. */
    public void requestSpectrumWithMetaData(int count) throws IOException;

    /** @return the spectra of the oldest request, at most count of them */
    public OBPSpectrum[] getSpectrumWithMetaData(int count) throws IOException;
}
