package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * This Feature is an I2C implementation that is protocol-specific,
 * using the Ocean binary protocol.
 */

public class I2CBusImpl_Blaze extends I2CBusImpl {

	protected OceanBinaryProtocolProvider device;
	
	public I2CBusImpl_Blaze(OceanBinaryProtocolProvider device, USBInterface usb) {
		super(usb);
		this.device = device;
	}
	
	public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
		// The request is a leading 0, then the address, then the byte count.
		byte[] request = new byte[]{0,address,numBytes};
		return this.device.queryDevice(6291472,request);
	}
	
	public int setI2CBytes(byte address, byte numBytes, byte[] buffer) throws IOException {
		int length = (int)Math.min((int)numBytes,buffer.length);
		byte[] command = new byte[length + 2];
		// The command has the same layout as the request: 0, address, then up to numBytes data
		// bytes.
		command[0] = 0;
		command[1] = address;
		System.arraycopy(buffer,0,command,2,length);
		boolean check = this.device.sendCommandToDevice(6291488, command);
		// Returns 0 on failure. On success it returns the number of data bytes actually sent.
		if (false == check)
			return 0; 
		else 
			return length;
	}
	
	@Override
	public String[] getFeatureGUIClassnames() {
		return new String[]{panelPath+"."+featurePath};
	}
}
