package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter;

import java.io.IOException;

/**
 * The shutter in front of the CCD.
 */
public interface CCDShutter {

    /** @return 1 when the shutter is open, 0 when it is closed */
    byte getShutterState();

    boolean isShutterOpen();

    void openShutter() throws IOException;

    void closeShutter() throws IOException;
}
