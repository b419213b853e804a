package com.ralvadex.omnidriver.features.buffer;

import java.io.IOException;

/**
 * A buffer of spectra in the spectrometer: its capacity, the spectra it holds, and the
 * acquisition that fills it.
 */
public interface DataBuffer {

    void clearBuffer() throws IOException;

    int getBufferCapacity() throws IOException;

    int getBufferCapacityMaximum();

    int getBufferCapacityMinimum();

    int getNumberOfElements() throws IOException;

    void setBufferCapacity(int bufferSize) throws IOException;

    void abortAcquisition() throws IOException;

    void startAcquisition() throws IOException;

    void enableBuffer(boolean value) throws IOException;

    boolean isEnableBuffer() throws IOException;
}
