/*
 * Sets the spectrometer's master clock by turning a requested rate into a small code and sending
 * it as two little-endian bytes through the MMSRaman spectrometer's process call; rates outside
 * the known list fall back to code 1.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.masterclockrate;

import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class MasterClockRateImpl_MMSRaman extends MasterClockRateImpl {

	private MMSRaman spectrometer;

	public MasterClockRateImpl_MMSRaman(USBInterface usbInt,
			MMSRaman spec) {
		super(usbInt);
		this.spectrometer = spec;
	}

	/**
	 * The code goes low byte first: a rate of 500 gives code 4, so out holds {4, 0}.
	 */
	public void setMasterClock(int rate) throws IOException {
		short clockRate = matchRate(rate);
		byte[] out = new byte[2];
		synchronized (in) {
			synchronized (out) {
				out[0] = ByteRoutines.getLowByte(clockRate);
				out[1] = ByteRoutines.getHighByte(clockRate);
				spectrometer.process((byte) 28, 8, out, (byte) 1, (byte) 1);
			}
		}
	}

	private short matchRate(int rate) {
		switch (rate) {
		case 150:
			return 2;
		case 300:
			return 3;
		case 500:
			return 4;
		case 1000:
			return 5;
		// Any unlisted rate, including 0 or a negative value, yields 1 rather than an error.
		default:
			return 1;
		}
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;)V\nsetMasterClock,(I)V\n";
}
