package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * A collection of routines to manipulate bad pixels from a spectrometer.
 *
 */
public class BadPixelRemovalImpl_Dragon extends BadPixelRemovalImpl
{
	/** The USB descriptor for our data out end point. */
	protected static final short DATA_OUT = 0x02;

	/** The USB descriptor  for low speed data in end point. */
	protected static final short LOW_SPEED_DATA_IN = (short) 0x87;

	/** The maximum package size in bytes. */
	protected static final short MAX_PACKET_SIZE = 64;

	/**
	 * Reads and writes both use 256 bytes at two bytes per index, which holds exactly this many
	 * indices. On a read, a larger count is treated as bad data. On a write, a larger count is
	 * skipped without sending anything.
	 */
	protected static final int MAX_ALLOWED_NUMBER_OF_BAD_PIXELS = 128;
	/** The Spectrometer object. */
	USBSpectrometer _spectrometer;

	/**
	 * Constructs a new BadPixelRemovalImpl_Dragon object.
	 * 
	 * @param usbInt
	 *            the USBInterface that we will use to talk to the device
	 * @param spectrometer
	 *            the spectrometer object
	 */
	public BadPixelRemovalImpl_Dragon(USBInterface usbInt, USBSpectrometer spectrometer, int numPixels)
	{
		super(usbInt, numPixels);
		initialize(spectrometer);
	}

	public BadPixelRemovalImpl_Dragon(USBInterface usbInt,int numPixels)
	{
		super(usbInt,numPixels);
		initialize(null);
	}
	
	/**
	 * Shared by both constructors. The two endpoints must exist before the bad pixels are read,
	 * because the read goes through them. An IOException is printed rather than thrown, so
	 * construction still completes.
	 */
	private void initialize(USBSpectrometer spectrometer)
	{
		_spectrometer = spectrometer;
		dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
		try
		{
			badPixels = getBadPixelsFromSpectrometer();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}	
	/**
	 * Retrieves the number of bad pixels and the bad pixels indicies from the spectrometer.
	 * 
	 * @return the bad pixel indices, or null if the device could not be read
	 * 
	 */
	private int[] getBadPixelsFromDevice()
	{
		int numBytesSent = 2;
		// read the bad pixels in chunks of 64 bytes
		// hence, doing (256/64) times for a total max number of bytes of
		// 256
		byte[] inarray = new byte[64 * 4];
		String strBadPixels;
		int numBadPixels;
		try
		{
			// Both shared buffers are locked, in before out, so a command and its reply are not
			// interleaved with another exchange. The same order is used for every exchange in this
			// method.
			synchronized(in)
			{
				synchronized(out)
				{
					out[0] = (byte) 0x005;
					out[1] = (byte) 0x011;
					usb.bulkOut(dataOutEndPoint, out, numBytesSent);
					usb.bulkIn(lowSpeedInEndPoint, in, MAX_PACKET_SIZE);
					strBadPixels = "";			
					// The count comes back as ASCII digits from byte 2 and stops at a zero byte or
					// before byte 17. That allows at most 15 digits, matching the 17-byte frame
					// written by setBadPixelsToSpectrometer.
					for (int ii = 2; in[ii]!= 0x0 && ii < 0x11; ii++)
						strBadPixels += (char) in[ii];			
				}
			}
									
			// Reads four 64-byte pages into inarray. out[1] carries each page's byte offset: 0,
			// 64, 128, 192.
			for (int i = 0; i < 4; i++)
			{
				synchronized(in)
				{
					synchronized(out)
					{
						out[0] = (byte) 0x6d;		

						out[1] = (byte) (i * MAX_PACKET_SIZE);
										
						out[2] = (byte) 0x00;
						try
						{
							// With a 200 ms pause before and after each page request, reading all
							// four pages takes at least 1.6 s. An interrupted sleep is ignored.
							Thread.sleep(200);
						}
						catch(Exception e)
						{
						}
						usb.bulkOut(dataOutEndPoint, out, 3);							
						try
						{
							Thread.sleep(200);
						}
						catch(Exception e)
						{
						}
						usb.bulkIn(lowSpeedInEndPoint, in, MAX_PACKET_SIZE);
						System.arraycopy(in, 0, inarray, ( MAX_PACKET_SIZE * i), MAX_PACKET_SIZE);
					}
				}
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			return null;
		}
		// pix stays null for a count of zero or less, and the caller turns null into zero bad
		// pixels.
		int[] pix = null;
		try
		{
			 numBadPixels = Integer.parseInt(strBadPixels);
			if (numBadPixels > 0) 
			{
				pix = new int[Math.min(numBadPixels, MAX_ALLOWED_NUMBER_OF_BAD_PIXELS + 1)];					
				// Each index is two bytes, low byte first, matching the write order: bytes 0x2C,
				// 0x01 give 300.
				for (int i = 0; i < numBadPixels && i < MAX_ALLOWED_NUMBER_OF_BAD_PIXELS; i++)
					pix[i] = ByteRoutines.makeDWord((byte)0x0, (byte)0x0, inarray[(2 * i) + 1], inarray[2 * i]);     
			}		
		}
		catch (java.lang.NumberFormatException nfe)
		{			
			// Count text that does not parse gives an empty array rather than null, so the caller
			// sees zero bad pixels.
			return new int[0];
		}
		return pix;
	}

	/**
	 * Retrieves the number of bad pixels and the bad pixels indicies from the spectrometer.
	 * 
	 * @return the list of bad pixels in the spectrometer
	 * 
	 */
	public int[] getBadPixelsFromSpectrometer() throws IOException
	{
		// call our helper routine
		badPixels = getBadPixelsFromDevice();
		// check for a null return value
		if(badPixels == null)
		{
			numberOfBadPixels = 0;
			return null;
		}
		// if all went well set the number of bad pixels	
		numberOfBadPixels = badPixels.length;
		if(numberOfBadPixels == -1) // if the number of bad pixels is minus one
		{
			// then the bad pixels have not been set on this spectrometer
			numberOfBadPixels = 0;
			badPixels = null;
			System.err.println("Dragon: Bad pixels have not been set.");
			logger.finest("Dragon: Bad pixels have not been set.");
			return null;
		}
		else if(numberOfBadPixels > MAX_ALLOWED_NUMBER_OF_BAD_PIXELS)	// too many bad pixels, suspect bad data
		{
			numberOfBadPixels = 0;
			badPixels = null;
			System.err.println("Dragon: Too many bad pixels.");
			logger.finest("Dragon: Too many bad pixels.");
			return null;
		}
		return badPixels;
	}

	/**
	 * Sends the number of bad pixels and the bad pixels indicies from the object to the spectrometer.
	 * 
	 */
	public void setBadPixelsToSpectrometer() throws IOException
	{
		int mm = 0, ii = 0;
		
		// Two bytes per index, so 256 bytes fit the 128-index limit checked below. Unused bytes
		// stay zero.
		byte[] outputBytes = new byte[256];
		
		if(numberOfBadPixels > MAX_ALLOWED_NUMBER_OF_BAD_PIXELS)
		{
			return;
		}
			
		synchronized(out)
		{
			String strNumberOfBadPixels = Integer.toString(numberOfBadPixels);			
			byte[] byteArrayForm = strNumberOfBadPixels.getBytes();
			
			// The count goes out as a 17-byte frame of two command bytes followed by zero-padded
			// ASCII digits. For example, 12 puts '1' and '2' at bytes 2 and 3.
			for (ii = 0; ii < 17; ii++)			
				out[ii] = (byte)0x00;
			
			out[0] = (byte) 0x006;
			out[1] = (byte) 0x011;
			for (ii = 0; ii < byteArrayForm.length; ii++)
				out[ii+2] = byteArrayForm[ii];
			usb.bulkOut(dataOutEndPoint, out, 17);		
			
			// A zero count is still written, but no index chunks follow it.
			if (numberOfBadPixels == 0) return;

				for (ii = 0; ii < outputBytes.length; ii++)
					outputBytes[ii] = (byte) 0x0;

				// store the index values of the bad pixels 2 bytes per pixel
				for (ii = 0; ii < numberOfBadPixels; ii++)
				{
					outputBytes[ii * 2] = ByteRoutines.getLowByte((short) badPixels[ii]);
					outputBytes[(ii * 2) + 1] = ByteRoutines.getHighByte((short) badPixels[ii]);
				}

				// send the indices in 8 chunks of 32 bytes: offset, 0, chunk length, data
				for (ii = 0; ii < 8; ii++)
				{										
					out[0] = (byte)0x006e;										
					// Chunk offsets run 0, 32, ..., 224. All eight chunks are sent even when fewer
					// indices are set, and the unused bytes are sent as zeros.
					out[1] = (byte) (ii*(MAX_PACKET_SIZE/2));					 
					out[2] = (byte) 0x00;						
					out[3] = (byte) (MAX_PACKET_SIZE/2);
																
					for (mm = 0; mm < (MAX_PACKET_SIZE/2); mm++)
						out[mm+4] = outputBytes[(ii*(MAX_PACKET_SIZE/2))+mm];
					
					try
					{
						Thread.sleep(200);
					}
					catch(Exception e)
					{
					}
					// Each frame is 36 bytes: four header bytes plus 32 data bytes.
					usb.bulkOut(dataOutEndPoint, out, MAX_PACKET_SIZE/2 + 4);
					try
					{
						Thread.sleep(200);
					}
					catch(Exception e)
					{
					}
				}
		}	
	}

	private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;I)V\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"
		+ "getBadPixelsFromSpectrometer,()[I\n"
		+ "setBadPixelsToSpectrometer,()V\n";
}
