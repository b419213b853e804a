package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.blaze.BlazeTriggerMode;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeUSB;

import java.io.IOException;

/**
 * Blaze hardware trigger. The mode is cached locally and never read back from the device.
 */
public class HardwareTriggerImpl_Blaze extends HardwareTriggerImpl {

	protected BlazeUSB spectrometer;
	private Integer currentTriggerMode = null;
	private BlazeTriggerMode[] allModes = new BlazeTriggerMode[0];

	public HardwareTriggerImpl_Blaze(BlazeUSB blaze, USBInterface uface, BlazeTriggerMode[] modes) {
		super(uface,modes);
		this.spectrometer = blaze;
		this.allModes = modes;	
	}
	
	public Integer getExternalTriggerMode() {
		// This is null until the first successful setExternalTriggerMode call. It holds the last
		// mode the device took, not a value read from the device.
		return currentTriggerMode;
	}
	public ExternalTriggerMode[] getExternalTriggerModes() {
		return allModes;
	}
	
	public void setExternalTriggerMode(int mode) throws IOException {
		// Requesting the cached mode again sends nothing.
		if (null != this.currentTriggerMode) {
			if (this.currentTriggerMode.intValue() == mode)
				return;
		}
		// Only the low 8 bits of mode are sent.
		byte[] data= new byte[]{(byte)mode};
		boolean success = spectrometer.sendCommandToDevice(1114384, data);
		if (false == success)
			throw new IOException("Failed to set trigger mode.");
		// The mode is cached only once the device has taken it.
		this.currentTriggerMode = new Integer(mode);
	}
	public void sendSimulatedTriggerSignal() throws IOException {
		boolean success = spectrometer.sendCommandToDevice(1114400, null, 2);
		if (false == success)
			throw new IOException("Failed to send simulated trigger signal. (EP2)");
	}
}
