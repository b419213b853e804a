/*
 * Reads and sets the gain of an Arcoptix network spectrometer by passing both calls straight to
 * it, and names the GUI panel for this feature.
 */
package com.ralvadex.omnidriver.features.gain;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixNetwork;

public class GainImpl extends USBFeature implements GainGUIProvider {

	private ArcoptixNetwork spectrometer = null;

	
	public GainImpl(USBInterface usb, ArcoptixNetwork spec) {
		super(usb);
		
		spectrometer = spec;
		
		panelPath = "com.ralvadex.omnidriver.guisupport.features";
	}
	
	protected String featurePath = "gain.GainPanel";

	public int getGain(){
		return spectrometer.getGain();
	}	
	
	public void setGain(int gainValue){
		spectrometer.setGain(gainValue);
	}
	
	/**
	 * Method to return all classes with custom GUI support.
	 */
	
	 public String[] getFeatureGUIClassnames()
	 {
		 // The constructor's panelPath makes this
		 // "com.ralvadex.omnidriver.guisupport.features.gain.GainPanel", and featurePath is
		 // already initialised when the constructor body runs.
		 String[] userInterfaces = { panelPath + "." + featurePath };
		 return userInterfaces;
	 }
}
