package com.ralvadex.omnidriver.spectrometer.mmsraman.spectra;

import com.ralvadex.omnidriver.interfaces.ExposureImageable;
import com.ralvadex.omnidriver.spectra.SpectrometerExposure;

/**
 * A two-dimensional exposure image taken by an MMS Raman spectrometer, as its exposure listeners
 * receive it.
 */
public class RamanExposure extends SpectrometerExposure {

    /**
     * @param source the spectrometer taking the exposure; must not be null
     */
    public RamanExposure(ExposureImageable source) {
        super(source);
    }
}
