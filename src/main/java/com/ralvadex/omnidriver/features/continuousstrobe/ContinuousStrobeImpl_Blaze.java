package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Blaze Continuous Strobe, driven through the Ocean binary protocol.
 * 
 * 	Setting the continuous strobe delay is sent to the spectrometer immediately.
 */
public class ContinuousStrobeImpl_Blaze extends ContinuousStrobeImpl {

	public static final int PERIOD_MINIMUM_USEC = 50;
	public static final int PERIOD_MAXIMUM_USEC = 60000000;
	public static final int PERIOD_INCREMENT_USEC = 1;
		
	public static final int COUNTS_PER_USEC = 1;
	
	/**
	 * the most recently set continuous strobe period in microseconds,
	 * 	returned when the delay cannot be read back from the device
	 */
	protected Integer period_usec;

	protected OceanBinaryProtocolProvider device;
	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

	
	public ContinuousStrobeImpl_Blaze(OceanBinaryProtocolProvider device,
				USBInterface usbInt) {
		super(usbInt);
		// The one-argument constructor leaves device null; every method that queries or commands
		// the spectrometer relies on this constructor having been used.
		this.device = device;
	}
	public ContinuousStrobeImpl_Blaze(USBInterface usbInt) {
		super(usbInt);
	}
	
	/**
	 * read from the device; falls back to PERIOD_MINIMUM_USEC
	 */
	public int getContinuousStrobeDelayMinimum() {
		try {
			// The four-byte reply is combined in the same order setContinuousStrobeDelay writes
			// it, so data[0] is the least significant byte. A null or short reply falls back to
			// the constant.
			byte[] data = device.queryDevice(3211266, new byte[]{0});
			if ((null == data) || (data.length<4))
				return PERIOD_MINIMUM_USEC;
			else
				return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		}
		catch (IOException io) {
			return PERIOD_MINIMUM_USEC;
		}
	}
	/**
	 * read from the device; falls back to PERIOD_MAXIMUM_USEC
	 */
	public int getContinuousStrobeDelayMaximum() {
		try {
			byte[] data = device.queryDevice(3211267, new byte[]{0});
			if ((null == data) || (data.length<4))
				return PERIOD_MAXIMUM_USEC;
			else
				return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		}
		catch (IOException io) {
			return PERIOD_MAXIMUM_USEC;
		}	
	}
	/**
	 * read from the device; falls back to PERIOD_INCREMENT_USEC
	 */
	public int getContinuousStrobeDelayIncrement(int magnitude) {
		// TODO: use magnitude for piecewise increment
		try {
			byte[] data = device.queryDevice(3211268, new byte[]{0});
			if ((null == data) || (data.length<4))
				return PERIOD_INCREMENT_USEC;
			else
				return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		}
		catch (IOException io) {
			return PERIOD_INCREMENT_USEC;
		}
	}
	
	/**
	 * Blaze continuous strobe has a constant number of counts/microsecond
	 */
	@Override
	public double continuousStrobeCountsToMicros(int counts) {
		// Integer division happens before the cast. With one count per microsecond, 250 counts
		// give 250.0.
		return (double)(counts/COUNTS_PER_USEC);
	}
	
	/**
	 * @param usec  continuous strobe delay in microseconds
	 */
	public void setContinuousStrobeDelay(int usec) throws IOException {
		// Stored before the send, so after a failed send this value is still what
		// getContinuousStrobeDelay falls back to.
		this.period_usec = usec;
		byte[] data = new byte[4];
		// Least significant byte first: 1000 (0x000003E8) is sent as E8 03 00 00.
		data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
		data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
		data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
		data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
		boolean success = this.device.sendCommandToDevice(3211280, data);
		if (false == success)
			throw new IOException("Failed to set continuous strobe delay.");
	}
	/**
	 * 
	 * @return continuous strobe period in microseconds as read from the device,
	 * 		or the last set period if it cannot be read
	 */
	public Integer getContinuousStrobeDelay() {
		try {
			// Returns null if no delay has been set on this instance and the device gives no
			// usable reply.
			byte[] data = device.queryDevice(3211264, new byte[]{0});
			if ((null == data) || (data.length<4))
				return this.period_usec;
			else
				return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		}
		catch (IOException io) {
			return this.period_usec;
		}	
	}

	/**
	 * @return true if continuous strobe is enabled,
	 * 			false otherwise or if the state cannot be read
	 */
	public boolean getContinuousEnable() {
		try {
			byte[] data = device.queryDevice(3211265, new byte[]{0});
			if ((null == data) || (data.length<1))
				return false;
			else {
				// Only a first byte of exactly 1 means enabled. Any other value, including other
				// nonzero values, reads as disabled.
				if (data[0] != 1)
					return false;
				else
					return true;
			}
		}
		catch (IOException io) {
			return false;
		}		
	}
	
	/**
	 * Not supported on the Blaze; does nothing.
	 */
	public void setContinuousModeType(boolean mode) throws IOException {
	}
	
	/**
	* @return always false on the Blaze
	*/
	public boolean getContinuousModeType() {
		return false;
	}
	
	/**
	 * Not supported on the Blaze; does nothing.
	 */
	public void setDelayAfterIntegration(int delay) throws IOException {
	}

	/** 
	 * @return always 0 on the Blaze
	 */
	public int getDelayAfterIntegration() {
		return 0;
	}
	
	/**
	 * @return the only GUI, ContinuousStrobePanel
	 */
	public String[] getFeatureGUIClassnames() {
		// panelPath is inherited.
		return new String[]{this.panelPath+"."+this.featurePath};
	}

	/**
	 * @param value
	 * 	true to enable continuous strobe
	 * 	false to disable continuous strobe
	 */
	public void setContinuousEnable(boolean value) throws IOException {
		byte[] data = new byte[1];
		// value becomes 1 or 0, and only that single byte is sent.
		data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(value ? 1 : 0));
		boolean success = this.device.sendCommandToDevice(3211281, data);
		if (false == success)
			throw new IOException("Failed to set continuous strobe enable.");
	}
}
