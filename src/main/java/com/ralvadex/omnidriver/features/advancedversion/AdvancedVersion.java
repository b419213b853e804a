package com.ralvadex.omnidriver.features.advancedversion;

import java.io.IOException;

/**
 * Interface class knows how to read device related values, such as firmware version, etc.
 */
public interface AdvancedVersion {

  /**
   * Reads FPGA firmware version.
   * @return the firmware version of the FPGA
   * @throws IOException 
   */
  public String getFPGAFirmwareVersion() throws IOException;

  /**
   * Reads PSoC firmware version.
   * @return the PSoOC firmware version
   * @throws IOException 
   */
  public String getPSOCVersion() throws IOException;

  /**
   * @return the master CPU version string
   * @throws IOException 
   */
  public String getCpuVersion() throws IOException;

  /**
   * @return the detector type setting
   * @throws IOException 
   */
  public int getDetectorType() throws IOException;

  /**
   * Allows the user to set the desired detector type for the device.
   * 
   * @param type detector type
   */
  public void setDetectorType(int type) throws IOException;

  /**
   * @return the CPU sub version string
   * @throws IOException
   */
  public String getCpuSubVersion() throws IOException;

  /**
   * Sets the number of scans to average together before sending out the fully averaged
   * scan to the host software. This setting will be used when doing both
   * spectrometer continuous and pump continuous data request methods.
   * <p>
   * Default is 1 scan to average (i.e. one raw scan out to the USB bus for each raw
   * scan read from the CCD).
   * <p>
   * To set number of scans to average to 100, you would pass in (100).
   * <p>
   * <b>100_ms_exposure * 100_scans </b> = 10_seconds
   *  <p>
   * This would give a total effective solution time on the device of 10 seconds between
   * the completely averaged scan returned on the USB bus.
   * @param numToAverage scans
   * @throws IOException 
   */
  public void setScansToAverage(int numToAverage) throws IOException;

  /**
   * @return the number of CCD scans that are averaged together before the device sends
   * the final average chunk back to the calling host for this particular spectrometer
   * channel.
   * @throws IOException 
   */
  public int getScansToAverage() throws IOException;
}
