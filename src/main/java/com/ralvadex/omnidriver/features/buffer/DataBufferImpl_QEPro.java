package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Data buffer support for the QE Pro.
 */

public class DataBufferImpl_QEPro extends DataBufferImpl 
{
	protected QEPro spectrometer;

	public DataBufferImpl_QEPro(QEPro qe, USBInterface usbInt)
	{
		super(usbInt);
		spectrometer = qe;
	}

	/**
	 * Clears the spectral buffer.
	 * 
	 */
	@Override
	public void clearBuffer() throws IOException
	{
		// The boolean result of sendCommandToDevice is not checked here or in the other commands
		// of this class.
		spectrometer.sendCommandToDevice(1050672, null);
	}
	
	/**
	 * Gets the capacity of the spectral buffer.
	 * 
	 * @return The buffer capacity reported by the device.
	 * @throws IOException 
	 */
	@Override
	public int getBufferCapacity() throws IOException
	{
		// The reply is used without a length check, so it must hold at least four bytes, with
		// result[0] the least significant.
		byte[] result = spectrometer.queryDevice(1050658, null);
		int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);		
		return retval;
	}	

	/**
	 *	Returns the maximum value that the data buffer's capacity can be set to.  
	 * 
	 * @return : The maximum allowable buffer size, or 1 if it could not be read.
	 */
	@Override
	public int getBufferCapacityMaximum()
	{	
		// Only an IOException maps to 1. A short or null reply is not caught here.
		try 
		{
			byte[] result = spectrometer.queryDevice(1050656, null);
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
	 * 
	 * @return : The minimum allowable buffer size.
	 */
	@Override
	public int getBufferCapacityMinimum()
	{
		return 1;
	}


	/**
	 *	Returns the current number of elements available.
	 * 
	 * @see #getBufferCapacity()
	 * @return The number of elements currently available for reading.
	 */
	public int getNumberOfElements() throws IOException
	{
		byte[] result = spectrometer.queryDevice(1050880, null);
		
		int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);		
		return retval;
	}

	
	@Override
	public void setBufferCapacity(int bufferSize) throws IOException
	{
		byte[] payload = new byte[4];
		
		// little-endian buffer size
		payload[0] = (byte)(bufferSize & 0xFF);
		// For example, 4096 is sent as 00 10 00 00.
		payload[1] = (byte)((bufferSize >> 8) & 0xFF);
		payload[2] = (byte)((bufferSize >> 16) & 0xFF);
		payload[3] = (byte)((bufferSize >> 24) & 0xFF);
		
		spectrometer.sendCommandToDevice(1050673, payload);
	}
	
	@Override
	public void abortAcquisition() throws IOException
	{
		spectrometer.sendCommandToDevice(1048576, null);
	}

	@Override
	public void startAcquisition() throws IOException
	{
		spectrometer.sendCommandToDevice(1050882, null);
	}
	
	/**
	 * Buffer enabling is not used here: this ignores its argument, and isEnableBuffer always
	 * answers false.
	 */
	@Override
	public void enableBuffer(boolean value) throws IOException
	{
		
	}

	@Override
	public boolean isEnableBuffer() throws IOException
	{
		return false;
	}

	private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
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
