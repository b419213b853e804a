package com.ralvadex.omnidriver.features.networkconfigure;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeUSB;

import java.io.IOException;

/**
 * This class sends/receives MAC addresses using the Blaze' method.
 */

public class NetworkConfigureImpl_Blaze extends NetworkConfigureImpl {

	protected BlazeUSB spectrometer = null;
	
	public NetworkConfigureImpl_Blaze(USBInterface usbInt, BlazeUSB spectrometer) {
		super(usbInt);
		this.spectrometer = spectrometer;
	}

	
	/**
	 * Writes a MAC address given as six hex pairs separated by ':'.
	 * Ignored unless iface is 0 or 1 and the address is well formed.
	 */
	public void writeMACAddress(int iface, String address) throws IOException {
		// Byte 0 holds the interface index and bytes 1 to 6 hold the address.
		byte[] data= new byte[7];
		data[0] = (byte)iface;
		// An out-of-range iface, a null address or a field count other than six all return without
		// sending anything.
		if ((iface<0) || (iface>1)) {
			return;
		}
		if (null == address) {
			return;
		}
		String[] digits=address.split(":");
		if (digits.length!=6) {
			return;
		}
		byte[] addr= new byte[digits.length];
		for (int n = 0;n<digits.length;n++) {
			// Each field is parsed as hex, so "1A" gives 0x1A. Non-hex text throws
			// NumberFormatException, and values above FF keep only their low 8 bits.
			addr[n] = (byte)(Integer.parseInt(digits[n],16));
		}
		System.arraycopy(addr, 0, data, 1, 6);
		spectrometer.sendCommandToDevice(2384, data);
	}
	/**
	 * Reads the MAC address of the given interface as six hex pairs separated by ':'.
	 */
	public String readMACAddress(int iface) throws IOException {
		byte[] macAddress= new byte[6];
		byte[] address = null;
		// A failed query rethrows after printing the trace. A null reply also throws.
		try {
			address = spectrometer.queryDevice(2368, new byte[]{(byte)iface});
		}
		catch (IOException ex){
			ex.printStackTrace();
			throw ex;
		}		
		if (null == address) {
			throw new IOException("non exist");
		}
		// Only the first six bytes are used. A four-byte reply ends in ":00:00".
		int len = Math.min(macAddress.length, address.length);
		System.arraycopy(address,0,macAddress,0,len);
		String retval = "";
		for (int i=0; i<macAddress.length; ++i) {
			// The mask after the shift drops sign extension from negative bytes. forDigit gives
			// lowercase, so 0xAB becomes "ab".
			retval += Character.forDigit((macAddress[i]>>4)&15, 16);
			retval += Character.forDigit(macAddress[i]&15, 16);
			if (i+1<macAddress.length)
				retval += ":";
		}
		return retval;
	}
}
