/*
 * Opens and sets up one model of spectrometer over USB on top of the MayaPro base, changing its
 * product ID, its device table and its triggering. The constructors set endpoints and then open a
 * device, either by index or the next unclaimed one. openSpectrometer opens the device and builds
 * one channel, then calls initFeatures. initFeatures parses the firmware version string to choose
 * trigger modes, a trigger-delay implementation and, for advanced firmware, a minimum integration
 * time.
 */
package com.ralvadex.omnidriver.spectrometer.mayalsl;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_MayaPro;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaPro;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaProTriggerMode;

import java.io.IOException;

/**
 * Implementation of the Spectrometer interface for the Maya LSL
 * <P>
 * This class implements the Maya LSL spectrometer protocol over USB.
 *
 * @see Spectrometer
 */
public class MayaLSL extends MayaPro 
{

	/**
	 * Static, so all instances of this class share one 64-entry table, returned by getScoreboard.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];
	public MayaLSL() throws IOException {
		try {
			setEndpoints();
			openNextUnclaimedUSB();
		} catch (Exception E) {
			// IOExceptions pass through as they are; any other exception is wrapped, with its
			// toString as the message and itself as the cause.
			if (E instanceof IOException) {
				throw (IOException) E;
			}
			throw new IOException(E.toString(), E);
		}
	}

	public MayaLSL(int index) throws IOException {
		setEndpoints();
		openSpectrometer(index);
	}

	protected Spectrometer[] getScoreboard() {
		return scoreboard;
	}

	public void openSpectrometer(int index) throws IOException {
		super.openSpectrometer(index);
		// Assigned after the superclass call so this product ID wins, and before openDevice, which
		// uses it.
		productID = 0x1046;
		usb.openDevice(vendorID, productID, index);
		deviceIndex = index;
		initialize();
		getFirmwareVersion();
		channels = new SpectrometerChannel[1];
		channels[channelIndex] = new SpectrometerChannel(this,new Coefficients(), channelIndex);
		logger.fine("Maya LSL has been opened at index " + index);
		// Comes after openDevice and initialize because initFeatures reads the firmware version
		// from the device.
		initFeatures(usb);
		saturationThreshold = getSaturationThreshold();
		finishConstruction();
		configuration = new Configuration(this);
	}



	// Protected Methods

	protected void initFeatures(USBInterface usb) throws IOException {

		super.initFeatures(usb);
		// Determine Triggering Features based on FirmwareVersion

		String FX2 = this.getFirmwareVersion();

		boolean enableAdvanced = false; // If advanced triggering features exist
		boolean uniformTriggerModes = false; // If triggering modes have uniform
												// names and values to MayaPro

		int index = FX2.indexOf(' ', 6); // get the offset of the space before the version number

		// The space search starts at offset 6; if no space is found, both flags stay false and
		// only the basic modes are set.
		if (index < 0) {
			System.err.println("Error parsing FX/2 Firmware Version String, disabling advanced features to be safe.");
		} else {
			try {
				int firstNumber = Integer.parseInt(FX2.substring(index + 1, index + 2));
				// Reads two digits starting three characters past the space, so the text '2.15'
				// after the space gives 2 and 15. Text that is too short or not numeric throws,
				// and the exception is caught below.
				int secondNumber = Integer.parseInt(FX2.substring(index + 3, index + 5));
				// && binds before ||, so 1.00 stays basic while 1.01 and 2.00 enable the advanced
				// modes.
				if ((firstNumber >= 1) && (secondNumber >= 1) || firstNumber >= 2) {
					enableAdvanced = true;
				}
				if (firstNumber >= 3) {
					uniformTriggerModes = true;
				}
			} catch (Exception E) {
				System.err.println("Error parsing FX/2 Firmware Version String, disabling advanced features to be safe.");
			}

		}

		if (enableAdvanced) {

			if (uniformTriggerModes) {
				hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] { new MayaProTriggerMode(0), new MayaProTriggerMode(1),
						new MayaProTriggerMode(2), new MayaProTriggerMode(3), });
				// Hardcoded minimum integration time
				integrationTimeMinimum = 7200;
				triggerDelay = new ExternalTriggerDelayImpl_MayaPro(usb);
			} else {
				hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] { new ExternalTriggerMode(0), new ExternalTriggerMode(1),
						new ExternalTriggerMode(3), });
				// Hardcoded minimum integration time
				integrationTimeMinimum = 6000;
				triggerDelay = new ExternalTriggerDelayImpl(usb);
			}

		} else {
			// Basic Trigger Modes
			triggerDelay = new ExternalTriggerDelayImpl(usb);

			// Basic firmware gets modes 0 and 1 only and leaves integrationTimeMinimum unchanged.
			hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] { new ExternalTriggerMode(0), new ExternalTriggerMode(1), });
		}

	}
	
	private static String __extern__ = "__extern__\n" + "<init>,()V\n" + "<init>,(I)V\n" + "openSpectrometer,(I)V\n";

}
