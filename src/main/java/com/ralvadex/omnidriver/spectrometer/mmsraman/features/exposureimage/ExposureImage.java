package com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;

/**
 * Used to display MMS (Multimodule Spectrometer) Raman 2D exposure image data,
 * rather than simple spectra
 */
public interface ExposureImage {

	/**
	 * @return the spectrometer
	 */
	public MMSRamanSpectrometer getRamanSpectrometer();

}
