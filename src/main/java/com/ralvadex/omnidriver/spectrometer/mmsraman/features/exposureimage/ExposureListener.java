package com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage;

import com.ralvadex.omnidriver.spectrometer.mmsraman.spectra.RamanExposure;

import java.util.EventListener;

/**
 * Event listener for new Raman 2D exposure image spectra data.
 */
public interface ExposureListener extends EventListener {

	/**
	 * 
	 * @param spectrum
	 *            2D exposure image spectra
	 */
	public void newRamanExposure(RamanExposure spectrum);

}
