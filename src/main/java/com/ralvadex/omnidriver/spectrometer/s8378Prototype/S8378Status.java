/*
 * Adds packet count, packets per spectrum, the power-down flag and USB speed to the inherited
 * status text, each on its own tab-indented line.
 */
package com.ralvadex.omnidriver.spectrometer.s8378Prototype;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

public class S8378Status extends SpectrometerStatus
{
	public byte numPacketsInSpectra = 0;
	public int powerDownFlag = 0;
	public byte packetCount = 0;
	public int usbSpeed = 0;
	
	public String toString()
	{
		String s = super.toString();
		s += "\n\tPackets in spectra: " + numPacketsInSpectra
			+ "\n\tPower down flag: " + powerDownFlag
			+ "\n\tPacket count: " + packetCount
            + "\n\tUSB communications speed: " + usbSpeed + " Mbps";
		
		return s;
	}
}
