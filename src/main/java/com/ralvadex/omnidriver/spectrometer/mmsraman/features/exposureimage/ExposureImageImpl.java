/*
 * Keeps an MMS Raman spectrometer and gives the name of one exposure-image control panel class,
 * made by joining a package prefix and a relative feature path.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.exposureimage;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;

public class ExposureImageImpl implements ExposureImageGUIProvider {

	private MMSRamanSpectrometer spectrometer;
	/**
	 * This path is relative to panelPath and is protected, so a subclass can name a different
	 * panel.
	 */
	protected String featurePath = "mmsraman.exposureimage.ExposureImageControlPanel";
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

	/**
	 * Constructor
	 * 
	 * @param spectrometer
	 *            MMS Raman spectrometer
	 */
	public ExposureImageImpl(MMSRamanSpectrometer spectrometer) {
		this.spectrometer = spectrometer;
	}

	/**
	 * @return the spectrometer
	 */
	public MMSRamanSpectrometer getRamanSpectrometer() {
		return spectrometer;
	}

	/**
	 * Each call builds a new one-element array from the current field values.
	 */
	public String[] getFeatureGUIClassnames() {
		// For example, this gives
		// com.ralvadex.omnidriver.guisupport.features.mmsraman.exposureimage.ExposureImageControlPanel.
		return new String[] { panelPath + "." + featurePath };
	}

}
