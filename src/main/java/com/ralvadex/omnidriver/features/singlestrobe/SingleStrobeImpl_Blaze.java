/*
 * Keeps a single strobe pulse's start and end times in microseconds and writes them to the device
 * through the Ocean binary protocol as a delay (the start) and a width (end minus start). The
 * setters keep start no later than end by ignoring values that would cross the other edge, and the
 * getters return these cached values rather than reading the device. Changing the start rewrites
 * both delay and width, since the width depends on it; changing the end rewrites only the width.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class SingleStrobeImpl_Blaze extends SingleStrobeImpl {

		/**
		 * These defaults stay local until a setter runs; nothing sends them to the device at
		 * construction.
		 */
		private int highDelay_usec = 10;
		private int lowDelay_usec = 20;
	
		private static final int DELAY_MINIMUM_USEC = 0;
		private static final int DELAY_MAXIMUM_USEC = 60000000;
		private static final int DELAY_INCREMENT_USEC = 1;
			
		private static final int COUNTS_PER_USEC = 1;
	
		protected OceanBinaryProtocolProvider device;
		private USBInterface usb;
		protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
		protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

		public SingleStrobeImpl_Blaze(OceanBinaryProtocolProvider device, USBInterface usbInt) {
			super(usbInt);
			this.device = device;
			this.usb = usbInt;
		}
		
		/**
		 * Each value goes out as four bytes, low byte first.
		 */
		private void writePulseDelay(int usec) throws IOException {
			byte[] data = new byte[4];
			data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
			data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
			data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
			data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
			boolean success = this.device.sendCommandToDevice(3145744, data);
			if (false == success)
				throw new IOException("Failed to write single strobe pulse delay.");
		}
		private void writePulseWidth(int usec) throws IOException {
			byte[] data = new byte[4];
			data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
			data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
			data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
			data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
			boolean success = this.device.sendCommandToDevice(3145745, data);
			if (false == success)
				throw new IOException("Failed to write single strobe pulse width.");
		}		
		
		public int getSingleStrobeHigh() throws IOException {
			return highDelay_usec;
		}
		/**
		 * sets the pulse delay; ignored if it would come after the low time
		 */
		public void setSingleStrobeHigh(int counts) throws IOException {
			// With low at 20, a request of 25 is dropped, while 5 stores 5 and sends delay 5 then
			// width 15; the start is cached before either write, so a failed write leaves it
			// changed.
			if (counts/COUNTS_PER_USEC > this.lowDelay_usec)
				return;
			this.highDelay_usec = counts/COUNTS_PER_USEC;
			writePulseDelay(highDelay_usec);
			writePulseWidth(lowDelay_usec-highDelay_usec);
		}
		public int getSingleStrobeLow() throws IOException {
			return lowDelay_usec;
		}
		/**
		 * sets the pulse end; ignored if it would come before the high time
		 */
		public void setSingleStrobeLow(int counts) throws IOException {
			// With high at 10, a request of 30 sends width 20; a request equal to the high time
			// sends width 0.
			if (counts/COUNTS_PER_USEC < this.highDelay_usec)
				return;
			this.lowDelay_usec = counts/COUNTS_PER_USEC;
			int width_usec = lowDelay_usec-highDelay_usec;
			writePulseWidth(width_usec);
		}
		
		/**
		 * 
		 * the limits for this particular implementation
		 */
		public int getSingleStrobeMinimum() {
			return DELAY_MINIMUM_USEC;
		}
		public int getSingleStrobeMaximum() {
			return DELAY_MAXIMUM_USEC;
		}
		public int getSingleStrobeIncrement() {
			return DELAY_INCREMENT_USEC;
		}
		public double getSingleStrobeCountsToMicros(int counts) {
			// COUNTS_PER_USEC is 1, so counts and microseconds are the same number.
			return (double)(counts/COUNTS_PER_USEC);
		}
		
		public String[] getFeatureGUIClassnames() {
			return new String[]{this.panelPath + "." + this.featurePath};
		}
}
