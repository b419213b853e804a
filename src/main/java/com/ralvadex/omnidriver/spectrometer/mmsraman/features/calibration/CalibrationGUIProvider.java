package com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration;

import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanCalibration;

import java.io.IOException;

/**
 * Reads and writes the calibration stored in an MMS Raman spectrometer, and names its panel.
 */
public interface CalibrationGUIProvider extends GUIProvider {

    /** Reads the device's calibration into the one getCalibration returns. */
    void readCalibrationFromSpectrometer() throws IOException;

    /** Stores the calibration in the device. */
    void writeCalibrationToSpectrometer(MMSRamanCalibration calibration) throws IOException;

    /** @return the calibration read last */
    MMSRamanCalibration getCalibration();
}
