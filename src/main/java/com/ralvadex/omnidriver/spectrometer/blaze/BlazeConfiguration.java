/*
 * Reads and writes the bench and detector descriptors of a Blaze spectrometer through BlazeUSB
 * calls. getConfigurationFromSpectrometer replaces bench with a fresh BlazeBench and fills it from
 * the device, and setConfigurationToSpectrometer writes its current values back. Each reader
 * returns null when the spectrometer is not a BlazeUSB, and an empty string when the device
 * returns null bytes. The writers cast bench to BlazeBench, so they depend on bench holding a
 * BlazeBench, as a prior read leaves it.
 */
package com.ralvadex.omnidriver.spectrometer.blaze;

import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.IOException;

public class BlazeConfiguration extends Configuration {

	public BlazeConfiguration(Spectrometer spec) throws IOException {
		super(spec);
	}

	public void getConfigurationFromSpectrometer() throws IOException {
		// Each call discards the previous bench object, so values set on it before a read are
		// lost.
		bench = new BlazeBench();
		BlazeBench _bench = (BlazeBench)bench;
		_bench.setSlitSize(readBenchSlitWidth());
		_bench.setFilterWavelength(readBenchFilter());
		_bench.setGrating(readBenchGrating());
		_bench.setID(readBenchID());
		_bench.setSerialNumber(readBenchSerialNumber());
		detector.setSerialNumber(readDetectorSerialNumber());
	}

	/**
	 * write a configuration to the device
	 */
	public void setConfigurationToSpectrometer() throws IOException {
		// The writes run in a fixed order, and an IOException from any of them stops the rest, so
		// the later fields stay unwritten.
		writeBenchSlitWidth();
		writeBenchFilter();
		writeBenchGrating();
		writeBenchID();
		writeBenchSerialNumber();
		writeDetectorSerialNumber();
	}

	/**
	 * return the bench ID
	 */
	private String readBenchID() throws IOException {
		if (spectrometer instanceof BlazeUSB) {
			byte[] benchID = ((BlazeUSB)spectrometer).readBenchID();
			if (benchID == null) {
				return "";
			}
			else {
				String retval = new String();
				for(int i = 0; i < benchID.length; i++) {
					retval += (char)benchID[i];
				}
				return retval;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Write the bench ID
	 */
	private void writeBenchID() throws IOException {
		BlazeBench _bench = (BlazeBench)bench;
		if (spectrometer instanceof BlazeUSB) {
			String id = _bench.getID();
			if (null != id) {
				// Fields that are null are skipped rather than written. Characters outside ASCII
				// are encoded as '?' by getBytes.
				byte[] bytes = id.getBytes("US-ASCII");
				((BlazeUSB)spectrometer).writeBenchID(bytes);
			}
		}
	}

	/**
	 * Return the bench serial number
	 */
	private String readBenchSerialNumber() throws IOException {
		if (spectrometer instanceof BlazeUSB) {
			byte[] sn = ((BlazeUSB)spectrometer).readBenchSerialNumber();
			if (sn == null) {
				return "";
			}
			else {
				String retval = new String();
				for(int i = 0; i < sn.length; i++) {
					retval += (char)sn[i];
				}
				return retval;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Write the bench serial number
	 */
	private void writeBenchSerialNumber() throws IOException {
		BlazeBench _bench = (BlazeBench)bench;
		if (spectrometer instanceof BlazeUSB) {
			String sn = _bench.getSerialNumber();
			if (null != sn) {
				byte[] bytes = sn.getBytes("US-ASCII");
				((BlazeUSB)spectrometer).writeBenchSerialNumber(bytes);
			}
		}
	}

	/**
	 * Return the detector serial number
	 */
	private String readDetectorSerialNumber() throws IOException {
		if (spectrometer instanceof BlazeUSB) {
		// The conversion is the same per-byte char cast that the bench readers use.
		byte[] sn = ((BlazeUSB)spectrometer).readDetectorSerialNumber();
		if (sn == null) {
			return "";
		}
		else {
			String retval = new String();
			for(int i = 0; i < sn.length; i++) {
				retval += (char)sn[i];
			}
			return retval;
		}
	}
		else {
			return null;
		}
	}

	/**
	 * Write the detector serial number
	 */
	private void writeDetectorSerialNumber() throws IOException {
		if (spectrometer instanceof BlazeUSB) {
			String sn = detector.getSerialNumber();
			if (null != sn) {
				byte[] bytes = sn.getBytes("US-ASCII");
				((BlazeUSB)spectrometer).writeDetectorSerialNumber(bytes);
			}
		}
	}

	/**
	 * Return the bench slit width
	 */
	private String readBenchSlitWidth() throws IOException {
		if (spectrometer instanceof BlazeUSB) {
			Integer width = ((BlazeUSB)spectrometer).readSlitWidthMicrons();
			// A missing width yields null here, unlike the byte-based readers, which yield an
			// empty string.
			if (null == width)
				return null;
			return width.toString();
		}
		else {
			return null;
		}
	}

	/**
	 * Write the bench slit width
	 */
	private void writeBenchSlitWidth() throws IOException {
		BlazeBench _bench = (BlazeBench)bench;
		if (spectrometer instanceof BlazeUSB) {
			String slit = _bench.getSlitSize();
			if (null != slit) {
				try {
					// The text must parse as a short; for example, "250" sends 250. Non-numeric
					// text or a value beyond 32767 throws NumberFormatException, which is printed,
					// so nothing is written and the method returns normally.
					short value = Short.parseShort(slit);
					((BlazeUSB)spectrometer).writeSlitWidthMicrons(value);
				} catch (NumberFormatException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Return the bench filter wavelength
	 */
	private String readBenchFilter() throws IOException {
		if (spectrometer instanceof BlazeUSB) {
			byte[] filter = ((BlazeUSB)spectrometer).readFilter();
			if (filter == null) {
				return "";
			}
			else {
				String retval = new String();
				for(int i = 0; i < filter.length; i++) {
					retval += (char)filter[i];
				}
				return retval;
			}
	   }
	   else {
		   return null;
	   }
	}

	/**
	 * Write the bench filter wavelength
	 */
	private void writeBenchFilter() throws IOException {
		BlazeBench _bench = (BlazeBench)bench;
		if (spectrometer instanceof BlazeUSB) {
			String filter = _bench.getFilterWavelength();
			if (null != filter) {
				byte[] bytes = filter.getBytes("US-ASCII");
				((BlazeUSB)spectrometer).writeFilter(bytes);
			}
		}
	}

	/**
	 * Return the bench grating
	 */
	private String readBenchGrating() throws IOException {
		if (spectrometer instanceof BlazeUSB) {
			byte[] grating = ((BlazeUSB)spectrometer).readGrating();
			if (grating == null) {
				return "";
			}
			else {
				String retval = new String();
				for(int i = 0; i < grating.length; i++) {
					retval += (char)grating[i];
				}
				return retval;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Write the bench grating
	 */
	private void writeBenchGrating() throws IOException {
		BlazeBench _bench = (BlazeBench)bench;
		if (spectrometer instanceof BlazeUSB) {
			String grating = _bench.getGrating();
			if (null != grating) {
				byte[] bytes = grating.getBytes("US-ASCII");
				((BlazeUSB)spectrometer).writeGrating(bytes);
			}
		}
	}

	/**
	 * return true if the bench is defined for this spectrometer
	 */
	public boolean isBenchDefined() {
		// These flags are constants and do not query the device.
		return true;
	}

	/**
	 * return true if the CPLD version is defined for this spectrometer
	 */
	public boolean isCPLDVersionDefined() {
		return false;
	}

	/**
	 * return true if the detector serial number is defined for this spectrometer
	 */
	public boolean isDetectorSerialNumberDefined() {
		return false;
	}

	/**
	 * return true if the spectrometer configuration is defined for this spectrometer
	 */
	public boolean isSpectrometerConfigurationDefined() {
		return true;
	}

	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"+
		"getConfigurationFromSpectrometer,()V\n"+
		"setConfigurationToSpectrometer,()V\n"+
		"isBenchDefined,()Z\n"+
		"isCPLDVersionDefined,()Z\n"+
		"isDetectorSerialNumberDefined,()Z\n"+
		"isSpectrometerConfigurationDefined,()Z\n";
}
