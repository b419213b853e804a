package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Data buffer support for Blaze spectrometers.
 * 
 */

public class DataBufferImpl_Blaze extends DataBufferImpl 
{
	protected OceanBinaryProtocolProvider device;

	public DataBufferImpl_Blaze(OceanBinaryProtocolProvider bn, USBInterface usbInt)
	{
		super(usbInt);
		device = bn;
	}

	/**
	 * Clears the spectral buffer.
	 * 
	 */
	public void clearBuffer() throws IOException
	{
		// A false result from the device becomes an IOException, and the other commands and
		// queries here throw the same way.
		boolean success = device.sendCommandToDevice(1050672, null);
		if (false == success)
		{
			throw new IOException("Failed to clear data buffer."); 
		}
	}
	
	/**
	 * Gets the capacity of the spectral buffer.
	 * @return The buffer capacity reported by the device.
	 * @throws IOException if the device gives no valid answer
	 */
	public int getBufferCapacity() throws IOException
	{
		byte[] result = device.queryDevice(1050658, null);
		if (null != result && result.length >= 4)
		{
			// The first four reply bytes are little-endian: 00 10 00 00 gives 4096. A missing or
			// shorter reply throws instead.
			int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);		
			return retval;
		}
		throw new IOException("Failed to get data buffer capacity.");
	}	

	/**
	 *	Returns the maximum value that the data buffer's capacity can be set to.  
	 * @return : The maximum reported by the device, or 1 if it could not be read.
	 */
	public int getBufferCapacityMaximum()
	{	
		// Unlike getBufferCapacity, this never throws. A failed query or a short reply reports 1,
		// the same value as the minimum.
		try 
		{
			byte[] result = device.queryDevice(1050656, null);
			if (null == result || result.length < 4)
			{
				return 1;
			}
			int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);		
			return retval;
		} 
		catch (IOException ioe) 
		{
			return 1;
		}         	
	}

	/**
	 *	Returns the minimum value that the data buffer's capacity can be set to. 
	 * @return : 1
	 */
	public int getBufferCapacityMinimum()
	{
		return 1;
	}


	/**
	 *	Returns the current number of elements available.
	 * @see #getBufferCapacity()
	 * @return The number of elements currently available for reading.
	 */
	public int getNumberOfElements() throws IOException
	{
		byte[] result = device.queryDevice(1050880, null);
		if (null != result && result.length >= 4)
		{
			int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);		
			return retval;
		}
		throw new IOException("Failed to get number of elements.");
	}

	/**
	 *	Blaze does not support setting the buffer capacity; does nothing.
	 */
	public void setBufferCapacity(int bufferSize) throws IOException
	{
	}
	
	/**
	 *	Blaze does not support abortAcquisition 
	 */
	public void abortAcquisition() throws IOException
	{
	}

	/**
	 *	Blaze does not support startAcquisition 
	 */
	public void startAcquisition() throws IOException
	{
	}
	
	public void enableBuffer(boolean value) throws IOException
	{
		// The flag is sent as a single byte, 1 or 0.
		byte[] payload = new byte[]{ (value ? (byte)1 : (byte)0) };
		boolean success = device.sendCommandToDevice(1050640, payload);
		if (false == success)
		{
			throw new IOException("Failed to set data buffer enable."); 
		}
	}

	public boolean isEnableBuffer() throws IOException
	{
		// A failed query or an empty reply reports the buffer as disabled rather than throwing.
		// Any nonzero first byte counts as enabled.
		try
		{
			byte[] result = device.queryDevice(1050624, null);
			if(null == result || result.length < 1)
			{
				return false;
			}
			boolean retval = result[0] != 0;
			return retval;
		}
		catch(IOException ioe)
		{
			return false;
		}
	}
	private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+ "clearBuffer,()V\n"
		+ "getBufferCapacity,()I\n"
		+ "getBufferCapacityMaximum,()I\n"
		+ "getBufferCapacityMinimum,()I\n"
		+ "getNumberOfElements,()I\n"
		+ "setBufferCapacity,(I)V\n"
		+ "abortAcquisition,()V\n"
		+ "startAcquisition,()V\n"
		+ "enableBuffer,(Z)V\n"
		+ "isEnableBuffer,()Z\n"
		;

}
