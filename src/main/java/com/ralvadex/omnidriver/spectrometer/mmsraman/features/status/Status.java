package com.ralvadex.omnidriver.spectrometer.mmsraman.features.status;

/**
 * Reports the meanings of the device's LED flash codes.
 */
public interface Status {
	/**
	 * Provide the codes when the LED flashes numerous times on the device.
	 * @return An array of Strings describing the number of times the LED blinks and what the values mean.
	 */
	public String[] getLEDFlashCodes();
}
