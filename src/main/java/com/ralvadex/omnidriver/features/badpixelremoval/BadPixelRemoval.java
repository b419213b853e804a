package com.ralvadex.omnidriver.features.badpixelremoval;

import java.io.IOException;

/**
 * The list of bad pixels of a detector, as stored in the spectrometer.
 */
public interface BadPixelRemoval {

    /** @return the pixel indices read from the device, or null when it has no valid list */
    int[] getBadPixelsFromSpectrometer() throws IOException;

    /** Keeps a new list of pixel indices; setBadPixelsToSpectrometer stores it in the device. */
    void setBadPixels(int[] badPixels);

    int[] getBadPixels();

    void setBadPixelsToSpectrometer() throws IOException;
}
