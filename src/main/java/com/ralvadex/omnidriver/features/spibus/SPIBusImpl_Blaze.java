/*
 * Sends SPI bus messages through a binary-protocol device query instead of writing them directly.
 * The message is prefixed with two zero bytes and passed to queryDevice, and the device's reply is
 * returned unchanged. The USB interface is handed only to the superclass.
 */
package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class SPIBusImpl_Blaze extends SPIBusImpl {

    protected OceanBinaryProtocolProvider device;

	public SPIBusImpl_Blaze(OceanBinaryProtocolProvider device, USBInterface usbInt) {
		super(usbInt);
        this.device = device;
	}

    public byte[] getSPIBytes(byte[] message, int length) throws IOException {

        // form the final message: two leading zero bytes, then the message
        int len = Math.min(message.length, length);
        byte[] payload = new byte[len + 2];

        payload[0] = 0;
        payload[1] = 0;

        System.arraycopy(message, 0, payload, 2, len);

        return device.queryDevice(5242896, payload);
    }


	public String[] getFeatureGUIClassnames() {
		return new String[] {panelPath + "." + featurePath};
	}

	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getSPIBytes,([BI)[B\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n" ;
}
