package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Reads Firmware versions.
 *
 */
public class AdvancedVersionImpl extends FPGAImpl implements AdvancedVersion {

  /**
   * Constructor.
   * @param usbInt
   */
  public AdvancedVersionImpl(USBInterface usbInt) {
    super(usbInt);
  }

  /**
   * @return the FPGA firmware in a maj.min.fw format
   */
  public String getFPGAFirmwareVersion() throws IOException {

    // Only the low 16 bits of register 4 are used: bits 0-7 become low and bits 8-15 become high.
    int data = getFPGA(FPGARegisters.FPGA_FIRMWARE);
    byte low = ByteRoutines.getLowByte(ByteRoutines.getLowWord(data));
    byte high = ByteRoutines.getHighByte(ByteRoutines.getLowWord(data));
    String version = makeVersionString(low, high);
    logger.fine("FPGA Firmware: " + version);
    return version;
  }

  /**
   * Get the PSoOC firmware version in a maj.min.fw format.
   * <p>
   * To get the firmware version, you read directly from the programmable system on a
   * chip code running on the spectrometer. The strings will appear as high byte of
   * major,low nibble of minor,high byte of minor,low byte of firmware version.
   * 
   * @return the PSoC version string
   * @throws IOException 
   */
  public String getPSOCVersion() throws IOException {

    // The locks are always taken out first, then in, the same order as in the NIR subclass. Taking
    // them in a different order elsewhere could deadlock.
    synchronized (out) {
      synchronized (in) {
        String version = "invalid";
        out[0] = (byte) 0x69;
        out[1] = (byte) 0x10; /* Read */
        out[2] = (byte) 0x02; /* Address of read-write register on I²C bus. */
        out[3] = (byte) 0x01;
        out[4] = (byte) 0x03;

        usb.bulkOut(dataOutEndPoint, out, 5);
        try
        {
          // If the sleep is interrupted, the error is only logged and the read goes on. The
          // interrupt is not passed on to callers.
          Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
          logger.severe("PSoOC read error.");
          e.printStackTrace();
        }
        /*
         * Send the control command. If the read has re-direct bit set (i.e. 0x69) then
         * the read is re-directed back up the high-speed interrupt. If the re-direct bit is
         * not set (i.e. 0x68) then the read data will be sent back via control. Note: you
         * should read high-speed in before requesting a control transfer, otherwise USB
         * spec. violation will occur.
         */
        out[0] = 0x68;
        // Only the command byte is sent. Bytes 1-4 still hold the earlier request but are not
        // transmitted.
        usb.bulkOut(dataOutEndPoint, out, 1);
        // Two bytes come back: in[0] is passed as the low part and in[1] as the high part.
        usb.bulkIn(lowSpeedInEndPoint, in, 2);
        version = makeVersionString(in[0], in[1]);
        logger.fine("PSoC Version: " + version);
        return version;
      } // in sync
    } // out sync
  }

  /**
   * Makes the string version
   * @param low byte
   * @param high byte
   * @return hex string in maj.min.fw format
   */
  private String makeVersionString(byte low, byte high) {

    String version = "invalid";
    logger.finest("Making version string.");
    // Bytes are masked to their unsigned value: (byte) 0x9A gives "9a", and 0x05 gives the single
    // digit "5". For high 0x12 and low 0x34 the result is "1.23.4".
    String low_str = Integer.toHexString(low & 0xFF);
    String high_str = Integer.toHexString(high & 0xFF);

    try {
      version = high_str.substring(0, 1) + "." + high_str.substring(1, high_str.length())
          + low_str.substring(0, 1) + "." + low_str.substring(1, low_str.length());
    } catch (NumberFormatException ne) {
      version = high_str + low_str;
    }
    return version;
  }

  /**
   * @return always "n/a" for this device
   */
  public String getCpuVersion() throws IOException {
    // The base implementation has no CPU version, detector type or on-device averaging. It reports
    // fixed values, and its setters do nothing.
    return "n/a";
  }

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion#getDetectorType()
   */
  public int getDetectorType() throws IOException {
    return 0;
  }

   /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion#setDetectorType(int)
   */
  public void setDetectorType(int type) throws IOException {

  }

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion#getCpuSubVersion()
   */
  public String getCpuSubVersion() throws IOException {
    return "0";
  }

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion#setScansToAverage(int)
   */
  public void setScansToAverage(int num) throws IOException {

  }

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion#getScansToAverage()
   */
  public int getScansToAverage() throws IOException {
    return 1;
  }
}
