/*
 * Moves bench and detector settings between the inherited bench and detector objects and a QEPro
 * device. getConfigurationFromSpectrometer fills a new QEProBench from device reads, and
 * setConfigurationToSpectrometer writes the same fields back, skipping any field that is null. The
 * write methods cast bench to QEProBench, so bench must hold one before a write. Reads turn each
 * byte into one char. A null byte array gives "", and a spectrometer that is not a QEPro gives
 * null.
 */
package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.IOException;

public class QEProConfiguration extends Configuration
{
	public QEProConfiguration(Spectrometer spec)
		throws IOException
	{
		super(spec);
	}
	
	/**
	 * These return constants, so the answers do not depend on what the device reports.
	 */
	public boolean isSpectrometerConfigurationDefined() { return true; }
	public boolean isBenchDefined() { return true; }
	public boolean isDetectorSerialNumberDefined() { return false; }
	public boolean isCPLDVersionDefined() { return false; }
	
	public void getConfigurationFromSpectrometer()
		throws IOException
	{
		// Any earlier bench object and its unsaved edits are discarded here.
		bench = new QEProBench();	// in super class
		
		QEProBench _bench = (QEProBench)bench;
		
		_bench.setSlitSize(readBenchSlitWidth());
		_bench.setFilterWavelength(readBenchFilter());
		_bench.setGrating(readBenchGrating());
		_bench.setID(readBenchID());
		_bench.setSerialNumber(readBenchSerialNumber());
		
		// The inherited detector is kept and only its serial number is replaced.
		detector.setSerialNumber(readDetectorSerialNumber());
	}
	
	public void setConfigurationToSpectrometer()
		throws IOException
	{
		// Each write is a separate device call, so an exception partway through leaves the earlier
		// fields written and the later ones unwritten.
		writeBenchSlitWidth();
		writeBenchFilter();
		writeBenchGrating();
		writeBenchID();
		writeBenchSerialNumber();
        writeDetectorSerialNumber();
	}
		
	//----- Bench hardware -----//
	
	// ID string
	private String readBenchID()
		throws IOException
	{
		if (spectrometer instanceof QEPro) {
			byte[] benchID = ((QEPro)spectrometer).readBenchID();
			if (benchID == null)
				return "";
			// Each byte becomes one char with no charset decoding, so the bytes {0x32, 0x35} give
			// "25".
			String retval = new String();
			for (int i = 0; i < benchID.length; i++) {
				retval += (char)benchID[i];
			}
			return retval;
		} else
			return null;
	}
	private void writeBenchID()
		throws IOException
	{
		QEProBench _bench = (QEProBench)bench;
		if (spectrometer instanceof QEPro) {
			String id = _bench.getID();
			if (null != id) {
				// Characters outside ASCII are sent as the charset's replacement byte rather than
				// causing an error.
				byte[] bytes = id.getBytes("US-ASCII");
				((QEPro)spectrometer).writeBenchID(bytes);
			}
		}
	}
	
	// Bench serial number
	private String readBenchSerialNumber()
		throws IOException
	{
		if (spectrometer instanceof QEPro) {
			byte[] sn = ((QEPro)spectrometer).readBenchSerialNumber();
			if (sn == null)
				return "";
			String retval = new String();
			for (int i = 0; i < sn.length; i++) {
				retval += (char)sn[i];
			}
			return retval;
		} else
			return null;
	}
	private void writeBenchSerialNumber()
		throws IOException
	{
		QEProBench _bench = (QEProBench)bench;
		if (spectrometer instanceof QEPro) {
			String sn = _bench.getSerialNumber();
			if (null != sn) {
				byte[] bytes = sn.getBytes("US-ASCII");
				((QEPro)spectrometer).writeBenchSerialNumber(bytes);
			}
		}
	}
	
	// Detector serial number
	private String readDetectorSerialNumber()
		throws IOException
	{
		if (spectrometer instanceof QEPro) {
			byte[] sn = ((QEPro)spectrometer).readDetectorSerialNumber();
			if (sn == null)
				return "";
			String retval = new String();
			for (int i = 0; i < sn.length; i++) {
				retval += (char)sn[i];
			}
			return retval;
		} else
			return null;
	}
	private void writeDetectorSerialNumber()
		throws IOException
	{
		if (spectrometer instanceof QEPro) {
			String sn = detector.getSerialNumber();
			if (null != sn) {
				byte[] bytes = sn.getBytes("US-ASCII");
				((QEPro)spectrometer).writeDetectorSerialNumber(bytes);
			}
		}
	}
	
	// Slit width in microns
	private String readBenchSlitWidth()
		throws IOException
	{
		if (spectrometer instanceof QEPro) {
			Integer width = ((QEPro)spectrometer).readSlitWidthMicrons();
			// Unlike the byte-array reads, a missing width gives null rather than "", so
			// writeBenchSlitWidth will skip it.
			if (null == width)
				return null;
			else
				return width.toString();
		} else
			return null;
	}
	private void writeBenchSlitWidth()
		throws IOException
	{
		QEProBench _bench = (QEProBench)bench;
		if (spectrometer instanceof QEPro) {
			String slit = _bench.getSlitSize();
			if (null != slit) {
				try {
					// The value must fit the 16-bit field (-32768..65535), as read back up to 65535.
					// "25" writes 25, while "abc" or "70000" raises an IOException and nothing is
					// written.
					int value = Integer.parseInt(slit);
					// Values from 32768 to 65535 pass and are cast to short with the same 16 bits,
					// so 40000 is sent as -25536.
					if (value < Short.MIN_VALUE || value > 0xFFFF)
						throw new NumberFormatException("out of range");
					((QEPro)spectrometer).writeSlitWidthMicrons((short)value);
				} catch (NumberFormatException ioe) {
					// The parse error is kept as the cause so the caller sees why the text was
					// rejected.
					throw new IOException("Invalid bench slit size: " + slit, ioe);
				}
			}
		}
	}
	
	// "Filter" (wavelength from which light starts to pass)
	private String readBenchFilter()
		throws IOException
	{
		if (spectrometer instanceof QEPro) {
			byte[] filter = ((QEPro)spectrometer).readFilter();
			if (filter == null)
				return "";
			String retval = new String();
			for (int i = 0; i < filter.length; i++) {
				retval += (char)filter[i];
			}
			return retval;
		} else
			return null;
	}
	private void writeBenchFilter()
		throws IOException
	{
		QEProBench _bench = (QEProBench)bench;
		if (spectrometer instanceof QEPro) {
			String filter = _bench.getFilterWavelength();
			if (null != filter) {
				byte[] bytes = filter.getBytes("US-ASCII");
				((QEPro)spectrometer).writeFilter(bytes);
			}
		}
	}
	
	// Grating ID
	private String readBenchGrating()
		throws IOException
	{
		if (spectrometer instanceof QEPro) {
			byte[] grating = ((QEPro)spectrometer).readGrating();
			if (grating == null)
				return "";
			String retval = new String();
			for (int i = 0; i < grating.length; i++) {
				retval += (char)grating[i];
			}
			return retval;
		} else
			return null;
	}
	private void writeBenchGrating()
		throws IOException
	{
		QEProBench _bench = (QEProBench)bench;
		if (spectrometer instanceof QEPro) {
			String grating = _bench.getGrating();
			if (null != grating) {
				byte[] bytes = grating.getBytes("US-ASCII");
				((QEPro)spectrometer).writeGrating(bytes);
			}
		}
	}
}
