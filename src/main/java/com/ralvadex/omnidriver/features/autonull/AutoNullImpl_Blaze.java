/*
 * Reads and writes the dark and saturation values of a device through an
 * OceanBinaryProtocolProvider, using a separate message code for each query or set. Values go out
 * as four bytes, least significant first, and replies are rebuilt from their first four bytes. The
 * getters ask the device on every call and return a fixed fallback on a short reply or an
 * IOException. recordSettings copies the getters' results into the inherited cached fields.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AutoNullImpl_Blaze extends AutoNullImpl {

  protected OceanBinaryProtocolProvider device;
  
  	public AutoNullImpl_Blaze(OceanBinaryProtocolProvider bn, USBInterface usbInt) {
		super(usbInt);
		device = bn;
	}

	public int getDarkValue() {
        try {
            // query dark value
            byte[] data = device.queryDevice(0x001010A1, new byte[] {0});
            if(null == data || data.length < 4) {
                // A null reply or one shorter than four bytes reads as 0, the same as an
                // IOException.
                return 0;
            }
            // data[0] is the byte the setter sends first, the least significant one.
            return ByteRoutines.makeDWord(data[3], data[2],
                    data[1], data[0]);
        } catch(IOException io) {
            return 0;
        }
	}

	public void setDarkValue(int darkValue) {
        // The cached field is set before the send and keeps the new value whatever the send does.
        this.darkValue = darkValue;
        byte[] data = new byte[4];
        // Example: 1000 (0x3E8) is sent as {0xE8, 0x03, 0x00, 0x00}.
        data[0] = (byte)(darkValue & 0xFF);
        data[1] = (byte)((darkValue >> 8) & 0xFF);
        data[2] = (byte)((darkValue >> 16) & 0xFF);
        data[3] = (byte)((darkValue >> 24) & 0xFF);
        try {
            // set dark value
            device.sendCommandToDevice(0x001010B1, data);
        } catch(IOException io) {
            // ignore errors
        }
	}

	public double getSaturationValue() {
        try {
            // query saturation value
            byte[] data = device.queryDevice(0x001010A0, new byte[] {0});
            if(null == data || data.length < 4) {
                // A missing or short reply, like an IOException, reads as a saturation of 1.
                return 1;
            }
            return (double) ByteRoutines.makeDWord(data[3], data[2],
                    data[1], data[0]);
        } catch(IOException io) {
            return 1;
        }
	}

	public void setSaturationValue(double saturationValue) {
        this.saturationValue = saturationValue;
        // The double is truncated toward zero before encoding, so 4000.9 is sent as 4000.
        int level = (int)saturationValue;
        byte[] data = new byte[4];
        data[0] = (byte)(level & 0xFF);
        data[1] = (byte)((level >> 8) & 0xFF);
        data[2] = (byte)((level >> 16) & 0xFF);
        data[3] = (byte)((level >> 24) & 0xFF);
        try {
            // set saturation value
            device.sendCommandToDevice(0x001010B0, data);
        } catch(IOException io) {
            // ignore errors
        }
	}

	public void recordSettings() {
		 this.darkValue = getDarkValue();
		 this.saturationValue = getSaturationValue();
	}

    private static String __extern__ = "__extern__\n" + 
    	                               "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
    	                               "getDarkValue,()I\n"+
    	                               "setDarkValue,(I)V\n"+
    	                               "getSaturationValue,()D\n"+
    	                               "setSaturationValue,(D)V\n"+
    	                               "recordSettings,()V\n";
}
