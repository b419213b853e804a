/*
 * Supplies a fixed list of LED flash-code meanings and names one GUI panel class, built from a
 * package prefix and a feature path, for showing them.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.status;

public class StatusImpl implements StatusGUIProvider {

	protected String featurePath = "mmsraman.status.LEDFlashCodePanel";

	private String panelPath = "com.ralvadex.omnidriver.guisupport.features";

	private String[] ledFlashCodes = new String[] { "No Errors",
			"Non-Specific DSP (Digital Signal Processor) Error",
			"RAM Memory Test Failed",
			"FPGA Firmware Load Missing or Corrupt",
			"Calibration Data Missing or Corrupt" };

	/**
	 * Returns the field itself, so a caller that changes an element changes what later callers
	 * see.
	 */
	public String[] getLEDFlashCodes() {
		return ledFlashCodes;
	}

	public String[] getFeatureGUIClassnames() {
		// Gives com.ralvadex.omnidriver.guisupport.features.mmsraman.status.LEDFlashCodePanel.
		return new String[] { panelPath + "." + featurePath };
	}

	private static String __extern__ = "__extern__\n<init>,()V\ngetLEDFlashCodes,()[Ljava/lang/String;\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
