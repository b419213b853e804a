/*
 * Runs a console check of the spectrometers the Wrapper can open, printing identity, firmware and
 * feature values for each device in turn. main opens every device once, then for each index calls
 * a fixed sequence of test methods that all share the same Wrapper and index. Most tests first ask
 * the Wrapper or its extensions whether a feature is supported and only then fetch its controller,
 * printing a "none" line otherwise. Steps that write to the device are gated by the shared
 * allowSet flag. An IOException from the main sequence ends the process with status 1; a normal
 * run ends with status 0.
 */
package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.dac.AnalogDac;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigure;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricWrapper;
import com.ralvadex.omnidriver.features.throughput.OBPSpectrum;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.version.Version;
import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSource;
import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TestWrapperFeatures {

	/**
	 * Shared gate for every step that writes settings, EEPROM coefficients, MAC addresses or
	 * trigger modes; while it is false those blocks are skipped and only reads are printed.
	 */
	static boolean allowSet = false;

	/**
	 * Walks every device index from 0 up to the count returned by openAllSpectrometers, so indices
	 * passed to the tests are always in range for that count.
	 */
	public static void main(String[] args) {

		int numberOfSpectrometers = 0;
		int spectrometerIndex = 0;
		Wrapper wrapper = new Wrapper();

		System.out.println("OmniDriver API version: " + wrapper.getApiVersion());
		// Opening all devices up front fixes the count that bounds the loop below; the same
		// Wrapper instance is then passed to every test.
		numberOfSpectrometers = wrapper.openAllSpectrometers();
		System.out.println("Number of spectrometers detected = "
				+ numberOfSpectrometers);

		// if there is not a single spectrometer connected, don't continue - exit now
		if (numberOfSpectrometers < 1) {
			System.out.println("No attached spectrometers, exiting.");
			// Exits with status 1 rather than running the loop, which would do nothing for a count
			// of zero or less.
			System.exit(1);
		}
		
		// run the feature tests for each spectrometer found
		for (; spectrometerIndex < numberOfSpectrometers; spectrometerIndex++) {
			System.out.println("\n\nspectrometer name: " + wrapper.getName(spectrometerIndex));
			System.out.println("serial number: " + wrapper.getSerialNumber(spectrometerIndex));
			System.out.println("Host version: " + wrapper.getFirmwareVersion(spectrometerIndex));
			System.out.println("Host Model name: " + wrapper.getFirmwareModel(spectrometerIndex));
			// The version controller is fetched only when the feature check passes; a failing
			// firmware read is printed and the loop carries on with the other tests.
			if (wrapper.isFeatureSupportedVersion(spectrometerIndex)) {
				Version vv = wrapper.getFeatureControllerVersion(spectrometerIndex);
				try {
					System.out.println("support ver: " + vv.getFirmwareVersion());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			System.out.println("Feature supported version: " 
					+ wrapper.isFeatureSupportedVersion(spectrometerIndex));

			// Order matters: testIntegrationTimes sets a new integration time before
			// testGetSpectrum reads a spectrum, so the spectrum is taken after that change.
			try {
				testAdvancedVersion(wrapper, spectrometerIndex);
				testIntegrationTimes(wrapper, spectrometerIndex);
				testGetSpectrum(wrapper, spectrometerIndex);
				testBoardTemp(wrapper, spectrometerIndex);
				testThruPut(wrapper, spectrometerIndex);
			} catch (IOException ex) {
				ex.printStackTrace();
				// One IOException from any of these tests stops the whole process, so
				// spectrometers after the failing index are not tested.
				System.exit(1);
			}

		} // end of spectrometer

		// Forces status 0 once every index has been processed.
		System.exit(0);
	} // end of main

	/**
	 * Prints CPU, sub-version, FPGA and detector values through the extensions controller when the
	 * extension reports support; a read failure is logged at SEVERE and the method returns
	 * normally instead of throwing.
	 */
	private static void testAdvancedVersion(Wrapper wrapper, int spectrometerIndex) {
		System.out.println("========== Testing Advanced Versioning ==========");
		if (wrapper.getWrapperExtensions().isFeatureSupportedAdvancedVersion(spectrometerIndex)) {
                    System.out.println("Advanced Version avail");
                    AdvancedVersion av = wrapper.getWrapperExtensions().getFeatureControllerAdvancedVersion(spectrometerIndex);
                    try {
                    System.out.println("CPU Version: " + av.getCpuVersion());
                    System.out.println("CPU Sub-Version: " + av.getCpuSubVersion());
                    System.out.println("FPGA Version: " + av.getFPGAFirmwareVersion());
                    System.out.println("Detector Type: " + av.getDetectorType());

                } catch (IOException ex) {
                    Logger.getLogger(TestWrapperFeatures.class.getName()).log(Level.SEVERE, null, ex);
                }
		} else {
                    System.out.println("Advanced Version none");
		}
	}
        
       

	/**
	 * Prints the limits and step size, then sets 100000 and reads the time back, so the two "usec"
	 * lines show the value before and after the change.
	 */
	private static void testIntegrationTimes(Wrapper wrapper, int spectrometerIndex) {
		System.out.println("========== Testing Integration Time ==========");
		System.out.println("Minimum time: " + wrapper.getMinimumIntegrationTime(spectrometerIndex));
		System.out.println("Maximum time: " + wrapper.getMaximumIntegrationTime(spectrometerIndex));
		System.out.println("Step time: " + wrapper.getIntegrationStepIncrement(spectrometerIndex));
		System.out.println("integration time: " 
				+ wrapper.getIntegrationTime(spectrometerIndex) + " usec");
		System.out.println("Changing integration time");
		// The new time is requested without checking it against the minimum, maximum or step
		// printed just above.
		wrapper.setIntegrationTime(spectrometerIndex, 100000);
		System.out.println("Present time: "
				+ wrapper.getIntegrationTime(spectrometerIndex) + " usec");
	}
	
	/**
	 * Reads the MAC address at index 0 and, only when allowSet is true, writes a fixed address
	 * string to index 1 and reads it back.
	 */
	private static void testNetworkSettings(Wrapper wrapper, int spectrometerIndex) {
		System.out.println("========== Testing Network Settings ==========");
		if (wrapper.isFeatureSupportedNetworkConfigure(spectrometerIndex)) {
			NetworkConfigure nc = wrapper.getFeatureControllerNetworkConfigure(spectrometerIndex);
			System.out.println("Read MAC addresses");
			try {
				System.out.println("MAC-0 address " + nc.readMACAddress(0));
			} catch (IOException ignore) {}
			
			if (allowSet) {
				System.out.println("Write MAC addresses");
				try {
					nc.writeMACAddress(1, "00:00:5e:00:53:01");
					System.out.println("MAC-0 address " + nc.readMACAddress(1));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} else {
			System.out.println("Network capability none");
		}
	}
	
	/**
	 * Reads the calibration coefficients, prints four wavelength terms and three of the
	 * non-linearity terms, and with allowSet writes a new set then reads it back for comparison.
	 */
	private static void testCoeffs(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing Coeffs Settings ==========");
		System.out.println("Test Wavelength Coeffs command");
		Coefficients c = wrapper.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
		System.out.println("WL Interc: " + c.getWlIntercept() + "\nWL 1st: " + c.getWlFirst() 
				+ "\nWL 2nd: " + c.getWlSecond() + "\nWL 3rd: " + c.getWlThird());
		System.out.println("NL Order: " + c.getNlOrder() + "\nNL 0th: " + c.getNlCoef0() 
				+ "\nNL 1st: " + c.getNlCoef1() + "\nNL 7th: " + c.getNlCoef7());
		
		if (allowSet) {
			// A key string is handed to the Wrapper before the EEPROM writes; what it enables is
			// decided inside Wrapper.
			wrapper.insertKey("EEPROM_KEY_PLACEHOLDER");
	
			System.out.println("Test Coeffs write");
			// One Coefficients object is reused: the wavelength terms set here are still in it
			// when the non-linearity terms are added for the second write.
			Coefficients n = new Coefficients();
			n.setWlIntercept(171.731);
			n.setWlFirst(0.388807);
			n.setWlSecond(-2.143E-5);
			n.setWlThird(0.0);
			// The three boolean flags differ between the two writes, (true, false, false) here and
			// (false, false, true) below, so each call names a different coefficient group.
			wrapper.setCalibrationCoefficientsIntoEEProm(spectrometerIndex, n,
				true, false, false);
			
			System.out.println("Test Non-Linear Coeffs write");
			n.setNlCoef0(1.0);
			n.setNlCoef1(0.0);
			n.setNlCoef2(0.0);
			n.setNlCoef3(0.0);
			n.setNlCoef4(0.0);
			n.setNlCoef5(0.0);
			n.setNlCoef6(0.0);
			n.setNlCoef7(0.0);
			// The non-linearity values written are 1.0 for term 0 and 0.0 for terms 1 to 7.
			wrapper.setCalibrationCoefficientsIntoEEProm(spectrometerIndex, n,
				false, false, true);
			
			// Re-reading from the EEPROM after both writes lets the printout show what the device
			// actually stored rather than the local object.
			c = wrapper.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
			System.out.println("WL Interc: " + c.getWlIntercept() + "\nWL 1st: " + c.getWlFirst() 
					+ "\nWL 2nd: " + c.getWlSecond() + "\nWL 3rd: " + c.getWlThird());
			System.out.println("NL Order: " + c.getNlOrder() + "\nNL 0th: " + c.getNlCoef0() 
					+ "\nNL 1st: " + c.getNlCoef1() + "\nNL 7th: " + c.getNlCoef7());
		}
	}
	
	/**
	 * Compares the spectrum length with the reported pixel count, prints every 128th sample, then
	 * prints the first six wavelengths.
	 */
	private static void testGetSpectrum(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing Get Spectrum ==========");
		// get the number of pixels
		int cnt = wrapper.getNumberOfPixels(spectrometerIndex);
		System.out.println("# of Pixels " + wrapper.getNumberOfPixels(spectrometerIndex));

		// The outer loop runs exactly once, with i taking only the value 0.
		for (int i = 0; i < 1; i++) {
			double[] spectrum = wrapper.getSpectrum(spectrometerIndex);
			// Prints true when the spectrum has as many samples as getNumberOfPixels reported.
			System.out.println("--------- " + (cnt == spectrum.length));
			for (int j = 0; j < spectrum.length; j++) {
				// Only indices that are multiples of 128 are printed; for 2048 samples that is 0,
				// 128, ..., 1920, which makes 16 lines.
				if (0 == j % 128) {
					System.out.println("" + j + ": " + spectrum[j]);
				}
			}
		}

		double[] spectrum = wrapper.getWavelengths(spectrometerIndex);
		System.out.println("Wavelengths");
		// Assumes at least six wavelengths; a shorter array would throw
		// ArrayIndexOutOfBoundsException here.
		for (int j = 0; j < 6; j++) {
			System.out.println("" + spectrum[j]);
		}
	}

	/**
	 * Takes one spectrum with electrical-dark correction set to 0 and another with it set to 1,
	 * printing the first 20 samples of each so the two runs can be compared pixel by pixel.
	 */
	private static void testEDC(Wrapper wrapper, int spectrometerIndex) 
			throws IOException {
		System.out.println("========== Testing EDC Settings ==========");
		System.out.println("# of Pixels " + wrapper.getNumberOfPixels(spectrometerIndex));
		System.out.println("Without ElectricDark");
		wrapper.setCorrectForElectricalDark(spectrometerIndex, 0);
		double[] spectrum = wrapper.getSpectrum(spectrometerIndex);
		// Assumes the spectrum holds at least 20 samples.
		for (int j = 0; j < 20; j++) {
			System.out.println("" + spectrum[j]);
		}
		
		System.out.println("Using ElectricDark");
		wrapper.setCorrectForElectricalDark(spectrometerIndex, 1);
		spectrum = wrapper.getSpectrum(spectrometerIndex);
		for (int j = 0; j < 20; j++) {
			System.out.println("" + spectrum[j]);
		}
	}

	/**
	 * Prints the board temperature in Celsius only when the feature is supported; a read failure
	 * propagates to main as an IOException.
	 */
	private static void testBoardTemp(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing Temperature Settings ==========");
		if (wrapper.isFeatureSupportedBoardTemperature(spectrometerIndex)) {
                    System.out.println("Board Temp avail");
                    BoardTemperature bt = wrapper.getFeatureControllerBoardTemperature(spectrometerIndex);
                    System.out.println("Board Temperature: " + bt.getBoardTemperatureCelsius());
                } else {
                    System.out.println("BoardTemp none");
		}
	}
	
	/**
	 * Reports only whether the SPI extension is supported; no controller is fetched.
	 */
	private static void testOceanSPI(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing SPI Settings ==========");
		if (wrapper.getWrapperExtensions().isFeatureSupportedOceanSPI(spectrometerIndex)) {
                    System.out.println("OceanSPI avail");
		} else {
                    System.out.println("OceanSPI none");
		}
	}

	/**
	 * Reads the external trigger mode and, with allowSet, sets mode 0 and reads it again so the
	 * output shows the value before and after.
	 */
	private static void testTriggerMode(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing Trigger Settings ==========");
		int mode = wrapper.getExternalTriggerMode(spectrometerIndex);
		System.out.println("External Trigger Mode: " + mode);

		if (allowSet) {
			System.out.println("Set to trigger mode NORMAL or mode 0");
			wrapper.setExternalTriggerMode(spectrometerIndex, 0);
			mode = wrapper.getExternalTriggerMode(spectrometerIndex);
			System.out.println("External Trigger Mode: " + mode);
		}
	}

	/**
	 * Disables buffering, prints the capacity range, sets capacity 1000, waits ten seconds, then
	 * prints the element count before and after clearing.
	 */
	private static void testDataBuffer(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing Data Buffer Settings ==========");
		if (wrapper.isFeatureSupportedDataBuffer(spectrometerIndex)) {
                    System.out.println("DataBuffer avail");
                    DataBuffer db = wrapper.getFeatureControllerDataBuffer(spectrometerIndex);
                    db.enableBuffer(false);
                    System.out.println("Buffer Min: " + db.getBufferCapacityMinimum());
                    System.out.println("Buffer Max: " + db.getBufferCapacityMaximum());
                    db.setBufferCapacity(1000);
                    System.out.println("Set Buffer to 1000: " + db.getBufferCapacity());
                    try {
						// The ten-second pause gives the device time before the element count is
						// read; an interrupt prints the trace and returns early, skipping the rest
						// of the test.
						Thread.sleep(10000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
						return;
					}
                    System.out.println("Buffer #elements: " + db.getNumberOfElements());
                    db.clearBuffer();
                    System.out.println("Clearing Buffer");
                    System.out.println("Buffer #elements: " + db.getNumberOfElements());
                    
                    if (allowSet) {
                        System.out.println("Validate stop/start acquisition");
                        // With capacity 1 and integration time 1000000, the following acquisition
                        // is set up to hold a single long exposure.
                        db.setBufferCapacity(1);
                        wrapper.setIntegrationTime(spectrometerIndex, 1000000);
                       
                        try {
                            System.out.println("Waiting 3 sec");
                            Thread.sleep(3000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            return;
                        }
                        
                        // Aborting and then clearing before starting a new acquisition means the
                        // timed read below begins from an empty buffer.
                        db.abortAcquisition();
                        
                        db.clearBuffer();
                        
                        long clk = System.currentTimeMillis();
                        // The printed delta is wall-clock milliseconds from startAcquisition until
                        // getSpectrum returns.
                        db.startAcquisition();
                        // get the spectrum to test if the buffer mode actually works
                        wrapper.getSpectrum(spectrometerIndex);
                        long clk2 = System.currentTimeMillis();
                        System.out.println("delta acquisition time = " + (clk2 - clk));
                      
                    }
                   
                } else {
                    System.out.println("DataBuffer none");
		}
	}
	
	/**
	 * Prints the GPIO pin count when the feature is supported; nothing is written to the pins.
	 */
	private static void testGPIO(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing GPIO Settings ==========");
		if (wrapper.isFeatureSupportedGPIO(spectrometerIndex)) {
                    System.out.println("GPIO avail");
                    GPIO gp = wrapper.getFeatureControllerGPIO(spectrometerIndex);
                    // get number of pins
                    System.out.println("# pins: " + gp.getNumberOfPins());
                } else {
                    System.out.println("GPIO none");
		}
	}

	/**
	 * Fetches the UV/VIS light-source controller when supported and prints the result of
	 * isVisLampOn.
	 */
	private static void testUVLightSource(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing UV/VIS Light Source Settings ==========");
		if (wrapper.isFeatureSupported_UV_VIS_LightSource(spectrometerIndex)) {
                    System.out.println("Light Source avail");
                    UV_VIS_LightSource ls = wrapper.getFeatureController_UV_VIS_LightSource(spectrometerIndex);
                    System.out.println("module cnt: " + ls.isVisLampOn());
                } else {
                    System.out.println("Light Source none");
		}
	}

	/**
	 * Cycles the visible and NIR lamps off and on with one-second pauses, steps the NIR intensity
	 * through 50, 100 and 200, takes a spectrum, then turns both lamps off and prints their final
	 * states.
	 */
	private static void testNIRLightSource(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing VIS/NIR Light Source Settings ==========");
		if (wrapper.getWrapperExtensions().isFeatureSupported_VIS_NIR_LightSource(spectrometerIndex)) {
                    VIS_NIR_LightSource ls = wrapper.getWrapperExtensions().getFeatureController_VIS_NIR_LightSource(spectrometerIndex);
                    try {
					System.out.println("Light Source avail");
					// Strobe is enabled before initialize, and the same call is repeated later in
					// the sequence.
					wrapper.setStrobeEnable(spectrometerIndex, 1);
					ls.initialize();
					ls.setVisLampOn(false);
					Thread.sleep(1000);
					ls.setVisLampOn(true);
					System.out.println("Vis Lamp ON?: " + ls.isVisLampOn());

					ls.setNIRLampOn(false);
					Thread.sleep(1000);
					ls.setNIRLampOn(true);
					System.out.println("NIR Lamp ON?: " + ls.isNIRLampOn());

					wrapper.setStrobeEnable(spectrometerIndex, 1);
					Thread.sleep(1000);
 
					// The intensity values are cast to short to match the controller's parameter
					// type, with a one-second pause after each change.
					ls.setNIRLampIntensity((short) 50);
					Thread.sleep(1000);
					ls.setNIRLampIntensity((short) 100);
					Thread.sleep(1000);
					ls.setNIRLampIntensity((short) 200);
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					Logger.getLogger(TestWrapperFeatures.class.getName()).log(Level.SEVERE, null, ex);
				}
				// Reuses testGetSpectrum, so this spectrum is taken with the lamp settings left
				// from the steps above.
				testGetSpectrum(wrapper, spectrometerIndex);

				ls.setNIRLampOn(false);
				ls.setVisLampOn(false);

				System.out.println("Vis Lamp ON?: " + ls.isVisLampOn());
				System.out.println("NIR Lamp ON?: " + ls.isNIRLampOn());

			} else {
                    System.out.println("Light Source none");
		}
	}
	
	/**
	 * Measures how many spectra the throughput extension delivers in a fixed window, then reads
	 * back and restores integration, back-to-back and buffer settings.
	 */
	private static void testThruPut(Wrapper wrapper, int spectrometerIndex) throws IOException{
		System.out.println("========== Testing ThruPut ==========");
		if (wrapper.getWrapperExtensions().isFeatureSupportedThroughput(spectrometerIndex)) {
                    System.out.println("Throughput avail");
                    try {
                        // The one-second pauses around the measurement are logged, not propagated,
                        // if interrupted.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(TestWrapperFeatures.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    Throughput ls = wrapper.getWrapperExtensions().getFeatureControllerThroughput(spectrometerIndex);
                    // Setup order is integration 10, buffering on, buffer cleared, then
                    // back-to-back capacity 50000, so counting starts from an empty buffer.
                    ls.setIntegration(10);
                    ls.setBufferEnable(true);
                    ls.clearBuffer();
                    ls.setB2BCapacity(50000);

                    // The loop keeps running while sw.elapsed() is below this constant.
                    long duration = 1000000000l;
                    int available = 0;
                    StopWatch sw = new StopWatch();
                    sw.start();

                    // A request is issued before the loop starts, and each iteration then issues
                    // another request before collecting up to 15 spectra.
                    ls.requestSpectrumWithMetaData(15);
                    do {

                        ls.requestSpectrumWithMetaData(15);
                        OBPSpectrum[] data = ls.getSpectrumWithMetaData(15);
                        // Counts the spectra actually returned, not the 15 requested; if each call
                        // returned 15 and the loop ran 100 times, the total would be 1500 before
                        // leftovers.
                        available +=  data.length;

                    } while (sw.elapsed() < duration);

                    // finish up the left overs
                    OBPSpectrum[] leftOvers = ls.getSpectrumWithMetaData(15);
                    sw.stop();
                    // The drained batch is counted by the length it returned.
                    available += leftOvers.length;

                    System.out.println("Spectrum count: " + available);
                    System.out.println("Elapsed Time: " + sw.toString());
                    
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(TestWrapperFeatures.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    System.out.println("back-to-back: " + ls.getB2BCapacity());
                    System.out.println("integration time: " + ls.getIntegration() + " usec");
                    System.out.println("Buffer set: " + ls.getBufferEnable());

                    // Resets integration to 100000, back-to-back to 1, turns buffering off and
                    // clears the buffer, matching the integration time set by
                    // testIntegrationTimes.
                    ls.setIntegration(100000);
                    ls.setB2BCapacity(1);
                    ls.setBufferEnable(false);
                    ls.clearBuffer();
                    System.out.println("integration time: " + ls.getIntegration() + " usec");
                    System.out.println("back-to-back: " + ls.getB2BCapacity());
                    System.out.println("Buffer set: " + ls.getBufferEnable());

                } 
	}
	/**
	 * test autonulling
	 * @param wrapper OmniDriver API external interface
	 * @param spectrometerIndex index of spectrometer
	 * @throws IOException  
	 */
	private static void testAutonulling(Wrapper wrapper, int spectrometerIndex) throws IOException {
		System.out.println("========== Testing AutoNulling Settings ==========");
		// A key string is handed to the Wrapper before the extension support check.
		wrapper.insertKey("UNLOCK_KEY_PLACEHOLDER");

		if (wrapper.getWrapperExtensions().isFeatureSupportedAutonull(spectrometerIndex)) {
                    System.out.println("Autonulling avail");
                    AutoNull ls = wrapper.getWrapperExtensions().getFeatureControllerAutonull(spectrometerIndex);
                    System.out.println("Setting some values");
                    System.out.println("Dark Value: " + ls.getDarkValue());
                    System.out.println("Sat. Level: " + ls.getSaturationValue());

                    // Writes a new dark value and saturation level, then reads both back so the
                    // output shows before and after.
                    ls.setDarkValue(0x3FF9);
                    ls.setSaturationValue(27000.0);
                    System.out.println("Dark Value after: " + ls.getDarkValue());
                    System.out.println("Sat. Level after: " + ls.getSaturationValue());
                } else {
                    System.out.println("AutoNulling none");
		}
	}

	/**
	 * Reports only whether continuous strobe is supported; no controller is fetched.
	 */
	private static void testContStrobe(Wrapper wrapper, int spectrometerIndex) {
		System.out.println("========== Testing Continuous Strobe Settings ==========");
		if (wrapper.isFeatureSupportedContinuousStrobe(spectrometerIndex)) {
                    System.out.println("Continuous Strobe avail");
                } else {
                    System.out.println("Continuous Strobe none");
		}
	}

	/**
	 * Reports only whether single strobe is supported; no controller is fetched.
	 */
	private static void testSingleStrobe(Wrapper wrapper, int spectrometerIndex) {
		System.out.println("========== Testing Single Strobe Settings ==========");
		if (wrapper.isFeatureSupportedSingleStrobe(spectrometerIndex)) {
                    System.out.println("Single Strobe avail");
                } else {
                    System.out.println("Single Strobe: none");
		}
	}

	/**
	 * With allowSet, steps the ADC offset through 2000, 2002 and 2354, reading back after each
	 * set, then prints the offset and reference limits in DAC counts and volts.
	 */
	private static void testAnalogFront(Wrapper wrapper, int spectrometerIndex) {
		System.out.println("========== Testing Analog DAC front end ==========");
		// A key string is handed to the Wrapper before the support check, as in testAutonulling.
		wrapper.insertKey("UNLOCK_KEY_PLACEHOLDER");

		if (wrapper.getWrapperExtensions().isFeatureSupportedAnalogDac(spectrometerIndex)) {
                    System.out.println("Analog front end avail");
                    AnalogDac ls = wrapper.getWrapperExtensions().getFeatureControllerAnalogDac(spectrometerIndex);
                    System.out.println("Read some values");
                    try {
                        // When allowSet is false, only "Read some values" is printed and no
                        // register is touched.
                        if (allowSet) {
                            System.out.println("----------------------");
                            System.out.println("ADC Offset count: " + ls.getOffsetCount());
                            ls.setOffsetCount(2000);
                            System.out.println("ADC Offset count: " + ls.getOffsetCount());
                            ls.setOffsetCount(2002);
                            System.out.println("ADC Offset count: " + ls.getOffsetCount());
                            ls.setOffsetCount(2354);
                            System.out.println("ADC Offset count: " + ls.getOffsetCount());
                            System.out.println("max offset dac: " + ls.getOffsetConstraints().getMaxOffsetValueDAC());
                            System.out.println("min offset dac: " + ls.getOffsetConstraints().getMinOffsetValueDAC());
                            System.out.println("max offset volts: " + ls.getOffsetConstraints().getMaxOffsetValueVolts());
                            System.out.println("min offset volts: " + ls.getOffsetConstraints().getMinOffsetValueVolts());

                            System.out.println("----------------------");
                            System.out.println("ADC Ref count: " + ls.getReferenceCount());
                            System.out.println("max ref dac: " + ls.getReferenceConstraints().getMaxReferenceValueDAC());
                            System.out.println("min ref dac: " + ls.getReferenceConstraints().getMinReferenceValueDAC());
                            System.out.println("max ref volts: " + ls.getReferenceConstraints().getMaxReferenceValueVolts());
                            System.out.println("min ref volts: " + ls.getReferenceConstraints().getMinReferenceValueVolts());
                            System.out.println("----------------------");
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(TestWrapperFeatures.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    System.out.println("AutoNulling none");
		}
	}
	
	/**
	 * Prints fan and TEC enable flags plus three detector temperature values when thermoelectric
	 * cooling is supported.
	 */
	private static void testTEC(Wrapper wrapper, int spectrometerIndex) {
            System.out.println("========== Testing ThermoElectric Cooling ==========");
            if (wrapper.isFeatureSupportedThermoElectric(spectrometerIndex)) {
                try {
                    System.out.println("TEC avail");
                    ThermoElectricWrapper thermoElectric = wrapper.getFeatureControllerThermoElectric(spectrometerIndex);
                    System.out.println("TEC fan enable: " + thermoElectric.getFanEnable());
                    System.out.println("TEC thermo enable: " + thermoElectric.getTECEnable());
                    System.out.println("TEC detector temperature: " + thermoElectric.getDetectorTemperatureCelsius());
                    System.out.println("TEC detector set point temperature: " + thermoElectric.getDetectorTemperatureSetPointCelsius());
                    System.out.println("TEC detector set point: " + thermoElectric.getDetectorSetPointCelsius());

                    // read-only checks
                    return;
                } catch (IOException ex) {
                    Logger.getLogger(TestWrapperFeatures.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            System.out.println("TEC: none");
	}
	
	/**
	 * A newline-separated list pairing the constructor and main with their JVM method descriptors.
	 */
	private static String __extern__="__extern__\n"+
"<init>,()V\n"+
"main,([Ljava/lang/String;)V\n";
}
