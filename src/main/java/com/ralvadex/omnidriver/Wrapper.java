package com.ralvadex.omnidriver;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.spectralprocessing.SpectralProcessor;
import com.ralvadex.utilities.Jars;

import java.io.File;

/**
 * Simple index-based interface to all attached spectrometers, using the first
 * channel of each.
 */
public class Wrapper {
	/**
	 * specs, chans and procs are parallel arrays that share one index. Every index-taking method
	 * needs openAllSpectrometers to have run first; before that the arrays are null and any call
	 * throws NullPointerException.
	 */
	private Spectrometer[] specs;

	private SpectrometerChannel[] chans;

	private SpectralProcessor[] procs;

	double[] data;

	double[] wavelength;

	/**
	 * open all spectrometers
	 * 
	 * @return number of spectrometers connected
	 */
	public int openAllSpectrometers() {
		Spectrometer[] found = null;
		try {
			found = SpectrometerFactory.getAllSpectrometers();
			specs = found;
			chans = new SpectrometerChannel[specs.length];
			procs = new SpectralProcessor[specs.length];
			for (int i = 0; i < specs.length; i++) {
				SpectrometerChannel[] ch = specs[i].getChannels();
				// Only channel 0 of each spectrometer is used. A spectrometer with no channels
				// throws here, and the catch below turns that into a result of 0.
				chans[i] = ch[0];
				procs[i] = new SpectralProcessor(ch[0], false);
			}
			return specs.length;
		} catch (Exception e) {
			// Any failure reports 0 spectrometers. Spectrometers found by this call are closed
			// and specs, chans and procs are cleared.
			e.printStackTrace();
			if (found != null) {
				for (int i = 0; i < found.length; i++) {
					try {
						if (found[i] != null) {
							found[i].closeSpectrometer();
						}
					} catch (Exception ce) {
					}
				}
				specs = null;
				chans = null;
				procs = null;
			}
			return 0;
		}
	}

	/**
	 * Get name of the spectrometer at index
	 * 
	 * @param index
	 *            index of spectrometer
	 * @return name of spectrometer
	 */
	public String getName(int index) {
		return specs[index].getName();
	}

	/**
	 * return max possible intensity per pixel
	 * 
	 * @param index
	 * @return max intensity per pixel
	 */
	public int getMaximumIntensity(int index) {
		return specs[index].getMaxIntensity();
	}

	/**
	 * gets the firmware version for the spectrometer at index
	 * 
	 * @param index
	 *            of the spectrometer
	 * @return firmware version
	 */
	public int getFirmwareVersionNumber(int index) {
		return specs[index].getFirmwareVersionNumber();
	}

	/**
	 * gets serial number of spectrometer at index
	 * 
	 * @param index
	 * @return serial number of spectrometer
	 */
	public String getSerialNumber(int index) {
		// Throws ClassCastException for a spectrometer that is not a USBSpectrometer. Only
		// exceptions from getSerialNumber itself become "Not Found".
		USBSpectrometer usb = (USBSpectrometer) specs[index];
		String str;
		try {
			str = usb.getSerialNumber();
		} catch (Exception e) {
			str = "Not Found";
		}
		return str;
	}

	/**
	 * wavelength calibration intercept (c0) for spectrometer at index
	 * 
	 * @param index
	 * @return c0 for spectrometer at index
	 */
	public double getWLIntercept(int index) {
		Coefficients coef = chans[index].getCoefficients();
		return coef.getWlIntercept();

	}

	/**
	 * wavelength calibration first coefficient (c1) for the spectrometer at index
	 * 
	 * @param index
	 * @return c1 for spectrometer at index
	 */
	public double getWLFirst(int index) {
		Coefficients coef = chans[index].getCoefficients();
		return coef.getWlFirst();
	}

	/**
	 * wavelength calibration second coefficient (c2) for the spectrometer at index
	 * 
	 * @param index
	 * @return c2 for spectrometer at index
	 */
	public double getWLSecond(int index) {
		Coefficients coef = chans[index].getCoefficients();
		return coef.getWlSecond();

	}

	/**
	 * wavelength calibration (c3) for the spectrometer at index
	 * 
	 * @param index
	 * @return c3 for spectrometer at index
	 */
	public double getWLThird(int index) {
		Coefficients coef = chans[index].getCoefficients();
		return coef.getWlThird();

	}

	/**
	 * gets number of pixels for spectrometer at index
	 * 
	 * @param index
	 * @return number of pixels for spectrometer at index
	 */
	public int getNumberOfPixels(int index) {
		return specs[index].getNumberOfPixels();
	}

	/**
	 * sets integration time for spectrometer at index
	 * 
	 * @param index
	 * @param usec
	 */
	public void setIntegrationTime(int index, int usec) {
		procs[index].setIntegrationTime(usec);
	}

	/**
	 * Sets number of times to acquire data
	 * 
	 * @param index
	 * @param ave
	 *            number of times to acquire data
	 */
	public void setScansToAverage(int index, int ave) {
		procs[index].setScansToAverage(ave);

	}

	/**
	 * Sets width of boxcar to use
	 * 
	 * @param index
	 * @param box -the width of the boxcar to use
	 */
	public void setBoxcarWidth(int index, int box) {
		procs[index].setSmoothingWindowSize(box);
	}

	/**
	 * Sets external trigger mode of spectrometer at index
	 * 
	 * @param index -index of spectrometer
	 * @param mode - new mode of spectrometer
	 */
	public void setExternalTriggerMode(int index, int mode) {
		procs[index].setExternalTriggerMode(mode);
	}

	/**
	 * turn the dark correction on or off for the spectrometer at index
	 * 
	 * @param index
	 * @param on1off0
	 */
	public void setCorrectForElectricalDark(int index, int on1off0) {
		// Any nonzero value turns the correction on, not just 1.
		procs[index].setCorrectForElectricalDark(on1off0 != 0);
	}

	/**
	 * turn the nonlinearties correction on or off for the spectrometer at index
	 * 
	 * @param index
	 * @param on1off0
	 */
	public void setCorrectForDetectorLinearity(int index, int on1off0) {
		procs[index].setCorrectForDetectorNonlinearity(on1off0 != 0);
	}

	/**
	 * if device has strobe lamp enable this turns it on (1)
	 * 
	 * @param index
	 * @param on1off0
	 */
	public void setStrobeEnable(int index, int on1off0) {
		procs[index].setStrobeEnable(on1off0 != 0);
	}

	/**
	 * gets the versions of all driver jar files in a string
	 * 
	 * @param directory
	 *            of the jar files
	 * @return string with all driver version numbers in a string
	 */
	public String getDriverVersion(String directory) {
		File[] f = Jars.getAllJarsInDirectory(directory);
		String str = "";
		for (int i = 0; i < f.length; i++) {
			// Builds one "jarname version" line per jar. An empty directory gives an empty string.
			str = str + f[i].getName() + " "
					+ Jars.getJarAttribute(f[i], "OpenIDE-Module-Specification-Version") + "\n";
		}
		return str;
	}

	/**
	 * gets x-axis values
	 * 
	 * @param index
	 *            - of spectrometer
	 * @return x-axis values
	 */
	public double[] getWavelengths(int index) {
		return chans[index].getAllWavelengths();
	}

	/**
	 * get a scan from spectrometer at index
	 * 
	 * @param index
	 * @return spectrum values; null on acquisition failure
	 */
	public double[] getScan(int index) {
		// The spectrum is sized from this spectrometer's pixel and dark pixel counts.
		Spectrum ds = new Spectrum(specs[index].getNumberOfPixels(), specs[index].getNumberOfDarkPixels());
		try {
			ds = procs[index].getSpectrum(ds);
		} catch (Exception e) {
			return null;
		}
		return ds.getSpectrum();
	}

	/**
	 * closes spectrometer at index.
	 * 
	 * @param index
	 */
	public void closeSpectrometer(int index) {
		try {
			// Errors while closing are ignored. The slot in specs is not cleared afterwards.
			specs[index].closeSpectrometer();
		} catch (Exception e) {
		}
	}

	/**
	 * Testing of wrapper methods
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		Wrapper w = new Wrapper();
		System.err.println(w.getDriverVersion("c:/OmniWrapper"));
		int specs = w.openAllSpectrometers();
		// These calls use index 0 without checking the count, so they throw when no spectrometer
		// opened.
		w.getWavelengths(0);
		w.setIntegrationTime(0, 3000);
		w.setStrobeEnable(0, 0);
		w.getScan(0);
		for (int i = 0; i < specs; i++) {
			System.err.println("spec " + i + ", name " + w.getName(i) + ", SN: " + w.getSerialNumber(i));
			// The parameter is named usec, so the time grows by 1000000 per index: index 0 gets
			// 1000000, index 2 gets 3000000.
			w.setIntegrationTime(i, (i + 1) * 1000000);
			double[] data = w.getScan(i);
			// This needs a scan of at least 501 pixels, or it throws: a failed scan is null.
			System.err.println("spec " + i + ", value " + data[500]);
		}
	}
}
