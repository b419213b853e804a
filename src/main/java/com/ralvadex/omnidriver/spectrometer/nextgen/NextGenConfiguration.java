/*
 * Moves bench and detector settings between this Configuration's bench and detector objects and a
 * NextGen device, which may be the USB or the network variant. Each helper picks the variant with
 * instanceof and does the same steps for both. Reading builds a new Bench from slit width, filter
 * and grating, then sets the detector serial number; writing sends the same four values back and
 * skips any that are null. Text goes to the device as US-ASCII bytes and comes back as one char
 * per byte. A device of neither variant reads as empty strings, or null for the detector serial,
 * and gets nothing written.
 */
package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.spectrometer.Bench;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.IOException;

public class NextGenConfiguration extends Configuration {

	public NextGenConfiguration(Spectrometer spec) throws IOException {
		super(spec);
	}

	public void getConfigurationFromSpectrometer() throws IOException {
		// A fresh Bench replaces the old one, so unsaved edits to the previous bench are lost; the
		// detector is not created here and is used as it is.
		bench = new Bench();
		bench.setSlitSize(readBenchSlitWidth());
		bench.setFilterWavelength(readBenchFilter());
		bench.setGrating(readBenchGrating());
		detector.setSerialNumber(readDetectorSerialNumber());
	}

	/**
	 * Writes follow the same order as the reads in getConfigurationFromSpectrometer.
	 */
	public void setConfigurationToSpectrometer() throws IOException {
		writeBenchSlitWidth();
		writeBenchFilter();
		writeBenchGrating();
		writeDetectorSerialNumber();
	}
	
	/**
	 * A null array from the device becomes "". Unlike the other readers, this one returns null for
	 * a device of neither variant. new String uses the platform charset, while the writer encodes
	 * as US-ASCII.
	 */
	private String readDetectorSerialNumber() throws IOException {
		if (spectrometer instanceof NextGenUSB) {
			byte[] sn = ((NextGenUSB)spectrometer).readDetectorSerialNumber();
			if(sn == null)
				return "";
			return new String(sn);			
		} else if(spectrometer instanceof NextGenNetwork) {
			byte[] sn = ((NextGenNetwork)spectrometer).readDetectorSerialNumber();
			if(sn == null)
				return "";
			return new String(sn);
		}
		return null;
	}

	private void writeDetectorSerialNumber() throws IOException {
	    if (spectrometer instanceof NextGenUSB) {
			String sn = detector.getSerialNumber();
			if(null != sn) {

				// Characters outside US-ASCII are encoded as '?', so they do not round-trip.
				byte[] bytes = sn.getBytes("US-ASCII");						
				((NextGenUSB)spectrometer).writeDetectorSerialNumber(bytes);
			}
		} else if(spectrometer instanceof NextGenNetwork) {
			String sn = detector.getSerialNumber();
			if(null != sn) {
				byte[] bytes = sn.getBytes("US-ASCII");							
				((NextGenNetwork)spectrometer).writeDetectorSerialNumber(bytes);
			}
		}   
	}

	/**
	 * A width of 50 comes back as "50"; a null Integer from the device gives "".
	 */
	private String readBenchSlitWidth() throws IOException {
		if (spectrometer instanceof NextGenUSB) {

			Integer width = ((NextGenUSB)spectrometer).readSlitWidthMicrons();
			if(null == width)
				return "";
			return width.toString();

		} else if(spectrometer instanceof NextGenNetwork) {

			Integer width = ((NextGenNetwork)spectrometer).readSlitWidthMicrons();
			if(null == width)
				return "";
			return width.toString();

		}
		return "";
	}

	private void writeBenchSlitWidth() throws IOException {
	    if (spectrometer instanceof NextGenUSB) {

	    	String slit = bench.getSlitSize();
			if(null != slit) {
	    		try {
	    			// "50" is written as 50. "50um", or "40000" (above the short maximum of
	    			// 32767), throws NumberFormatException, which is caught here, so the device
	    			// keeps its old value.
	    			short value = Short.parseShort(slit);
	    			((NextGenUSB)spectrometer).writeSlitWidthMicrons(value);
	    		} catch (NumberFormatException e) {
	    			// Slit size is not a number; nothing is written.
					e.printStackTrace();
	    		}
			}
	    } else if(spectrometer instanceof NextGenNetwork) {

	    	String slit = bench.getSlitSize();
			if(null != slit) {
	    		try {
	    			short value = Short.parseShort(slit);
	    			((NextGenNetwork)spectrometer).writeSlitWidthMicrons(value);
	    		} catch (NumberFormatException e) {
	    			// Slit size is not a number; nothing is written.
					e.printStackTrace();
	    		}
			}

	    }
	}

	private String readBenchFilter() throws IOException {
		if (spectrometer instanceof NextGenUSB) {

			byte[] filter = ((NextGenUSB)spectrometer).readFilter();
			if(filter == null)
				return "";
			// Each byte becomes one char with no trimming, so zero bytes in the buffer stay in the
			// string as '\0' characters.
			String retval = new String();
			for(int i=0; i<filter.length; i++)
				retval += (char)filter[i];
			return retval;

		} else if(spectrometer instanceof NextGenNetwork) {

			byte[] filter = ((NextGenNetwork)spectrometer).readFilter();
			if(filter == null)
				return "";
			String retval = new String();
			for(int i=0; i<filter.length; i++)
				retval += (char)filter[i];
			return retval;
		}
		return "";
	}

	private void writeBenchFilter() throws IOException {
	    if (spectrometer instanceof NextGenUSB) {
			String filter = bench.getFilterWavelength();
			if(null != filter) {
				byte[] bytes = filter.getBytes("US-ASCII");						
				((NextGenUSB)spectrometer).writeFilter(bytes);
			}
	    }  else if(spectrometer instanceof NextGenNetwork) {
			String filter = bench.getFilterWavelength();
			if(null != filter) {
				byte[] bytes = filter.getBytes("US-ASCII");						
				((NextGenNetwork)spectrometer).writeFilter(bytes);
			}  	
	    }
	}

	private String readBenchGrating() throws IOException {
		if (spectrometer instanceof NextGenUSB) {

			byte[] grating = ((NextGenUSB)spectrometer).readGrating();
			if(grating == null)
				return "";
			String retval = new String();
			for(int i=0; i<grating.length; i++)
				retval += (char)grating[i];
			return retval;
		} else if(spectrometer instanceof NextGenNetwork) {

			byte[] grating = ((NextGenNetwork)spectrometer).readGrating();
			if(grating == null)
				return "";
			String retval = new String();
			for(int i=0; i<grating.length; i++)
				retval += (char)grating[i];
			return retval;
		}
		return "";
	}

	private void writeBenchGrating() throws IOException {
	    if (spectrometer instanceof NextGenUSB) {
			String grating = bench.getGrating();
			if(null != grating) {
				byte[] bytes = grating.getBytes("US-ASCII");						
				((NextGenUSB)spectrometer).writeGrating(bytes);
			}
	    } else if(spectrometer instanceof NextGenNetwork) {
			String grating = bench.getGrating();
			if(null != grating) {
				byte[] bytes = grating.getBytes("US-ASCII");						
				((NextGenNetwork)spectrometer).writeGrating(bytes);
			}
	    }
	}

	// Returns true (if available) for the Spectrometer's bench information,
	// like slit size, filter, and grating.
	public boolean isBenchDefined() {
		return true;
	}

	// Whether the CPLD version is available; it is not for this spectrometer.
	public boolean isCPLDVersionDefined() {
		return false;
	}

	// Whether the detector serial number is available.
	public boolean isDetectorSerialNumberDefined() {
		return true;
	}

	// Returns true (if available) for the Spectrometer's product name, serial number
	// and so forth.
	public boolean isSpectrometerConfigurationDefined() {
		return true;
	}
}
