package com.ralvadex.omnidriver.features.battery;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Battery support for spectrometers that speak the Ocean binary protocol.
 */
public class BatteryImpl extends USBFeature implements Battery
{
	protected OceanBinaryProtocolProvider device;
	
	public BatteryImpl(OceanBinaryProtocolProvider device, USBInterface usbInt)
	{
		super(usbInt);
		this.device = device;
	}
	
	/**
	 * Determines whether or not the spectrometer is powered by a battery.
	 * 
	 * @return True if the spectrometer contains a battery or false if it does not.
	 */
	public boolean hasBattery() throws IOException
	{
		// Battery presence is inferred from whether the charge-level query succeeds. Any
		// IOException, including one for a missing or short reply, means no battery.
		try
		{
			getChargeLevel();
			return true;
		}
		catch(IOException pe)
		{
			return false;
		}
	}
	
	/**
	 * Returns the state of battery charge.
	 * 
	 * @return The battery charge level.
	 */
	public int getChargeLevel() throws IOException
	{
		byte[] result = device.queryDevice(1900544, null);
		if (null != result && result.length >= 4)
		{
			// The first four reply bytes are little-endian: 10 00 00 00 gives 16.
			int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
			return retval;
		}
		throw new IOException("Failed to get battery level.");
	}
	
	/**
	 * Always reports that the battery is charging.
	 * 
	 * @return True.
	 */
	public boolean isCharging() throws IOException
	{
		return true;
	}

	/**
	 * Returns the current temperature inside the battery circuitry.
	 * 
	 * @return The temperature inside the battery circuitry in degrees Celsius, or 0 if it could not be read.
	 */
	public double getBatteryTemperature() throws IOException
	{
		byte[] data = {0};
		// data is replaced by the reply. A missing or short reply returns 0 rather than throwing.
		data = device.queryDevice(1900546, data);
		if(null != data && data.length >= 4)
		{
			// The first four reply bytes are read as a little-endian float.
			ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			return (double) byteBuffer.getFloat();
		}
		return 0;
	}

	/**
	 * Starts depletion of the battery.
	*/
	public void chargeAccumulator() throws IOException
	{
		boolean success = device.sendCommandToDevice(1900548, null);
		if (false == success)
		{
			throw new IOException("Failed to set battery depletion."); 
		}
	}

	private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+ "hasBattery,()Z\n"
		+ "getChargeLevel,()I\n"
		+ "isCharging,()Z\n"
		+ "getBatteryTemperature,()D\n"
		+ "chargeAccumulator,()V\n";
	
}
