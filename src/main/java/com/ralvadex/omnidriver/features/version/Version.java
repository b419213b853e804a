package com.ralvadex.omnidriver.features.version;

import java.io.IOException;

/**
 * The firmware version that a spectrometer reports.
 */
public interface Version {

    String getFirmwareVersion() throws IOException;
}
