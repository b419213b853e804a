/*
 * Holds the external trigger modes a device supports and pushes a chosen mode to the device as a
 * three-byte USB bulk command. It caches the last mode sent so that a repeat of the same mode is
 * skipped. dataOutEndPoint starts null and is public, and it has to hold an endpoint before a mode
 * is sent.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public abstract class HardwareTriggerImpl extends USBFeature implements HardwareTriggerGUIProvider {

	private ExternalTriggerMode[] triggerModes = null;
	private Integer currentMode = null;
	protected String featurePath = "hardwaretrigger.HardwareTriggerPanel";
	public USBEndpointDescriptor dataOutEndPoint = null;

	public HardwareTriggerImpl(USBInterface usbInt, ExternalTriggerMode[] supportedModes) {
		super(usbInt);
		triggerModes = supportedModes;
	}

	public ExternalTriggerMode[] getExternalTriggerModes()
	{
		return triggerModes;
	}

	public Integer getExternalTriggerMode()
	{
		return currentMode;
	}

	public void setExternalTriggerMode(int mode) throws IOException
	{
		// Holding the out lock covers both the shared buffer and the check-then-set of
		// currentMode. The null check below keeps the first call from unboxing a null Integer.
		synchronized (out)
		{
			// Don't send the command to the device if the mode is already set
			if ((null != currentMode) && currentMode == mode)
			{
				logger.finest("Trigger mode already set, not pushing to device");
				return;
			}

			// The set trigger mode command is 0x0A.
			
			out[0] = 0x0A;
			// Only the low 16 bits of mode are sent, low byte first, so mode 4 goes out as 0x0A,
			// 0x04, 0x00.
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(mode));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(mode));
			usb.bulkOut(dataOutEndPoint, out, 3);
			// The mode is cached only after bulkOut returns, so a failed send leaves the old mode
			// in place and the next call tries again.
			currentMode = new Integer(mode);
			
			logger.fine("Set external trigger mode (0: Normal, 1:Software, 2:External Synchronization, 4:External Hardware): " + mode);
		}
	}
	
	public void sendSimulatedTriggerSignal() throws IOException {
	}


	public String[] getFeatureGUIClassnames() {
		String[] userInterfaces = { panelPath + "." + featurePath };
		return userInterfaces;
	}

}
