/*
 * Reads and writes the device's version, detector-type and scan-averaging values through the
 * binary protocol provider rather than the inherited register and bulk-transfer paths. Each query
 * returns a little-endian reply, and a reply that is null or too short becomes an IOException.
 * Each setter packs its int into four little-endian bytes and sends it as a command.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Version features specific to the OBP related spectrometers.
 *
 */
public class AdvancedVersionImpl_OBP extends AdvancedVersionImpl {

  /**
   * Binary protocol instance used to communicate with the spectrometer.
   */
  protected OceanBinaryProtocolProvider device;

  /**
   * Constructor.
   */
  public AdvancedVersionImpl_OBP(OceanBinaryProtocolProvider dev, USBInterface usbInt) {
    // The device is stored after super runs, and every override except getPSOCVersion calls it, so
    // a null dev fails only on first use.
    super(usbInt);
    device = dev;
  }

  public String getCpuVersion() throws IOException {

    byte[] result = device.queryDevice(144, null);
    if (null != result && result.length >= 2) {
      // getShort reads the first two bytes low byte first and sign-extends them. For example,
      // bytes 0x05 0x01 give 0x0105, returned as "105", while 0x00 0x80 give a negative int shown
      // as "ffff8000". Any bytes past the second are ignored.
      int value = ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).getShort();
      return Integer.toHexString(value);
    }
    throw new IOException("Failed to get cpu version.");
  }

  public String getCpuSubVersion() throws IOException {

    byte[] result = device.queryDevice(146, null);
    if (null != result && result.length >= 2) {
      int value = ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).getShort();
      return Integer.toHexString(value);
    }
    throw new IOException("Failed to get cpu version.");
  }

  public String getFPGAFirmwareVersion() throws IOException {

    byte[] result = device.queryDevice(145, null);
    if (null != result && result.length >= 2) {
      int value = ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).getShort();
      return Integer.toHexString(value);
    }
    throw new IOException("Failed to get cpu version.");
  }

  public String getPSOCVersion() throws IOException {
    return "n/a";
  }

  public int getDetectorType() throws IOException {
    byte[] data = null;
    byte[] result = device.queryDevice(0x1C0000, data);
    if (null != result && result.length >= 4) {
      // A reply needs at least four bytes, and only the first four are read, low byte first.
      return ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
    throw new IOException("Failed to get detector mode.");
  }

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion#setDetectorType(int)
   */
  public void setDetectorType(int type) throws IOException {

    // A type of 2 is sent as the bytes 02 00 00 00.
    byte[] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(type)
        .array();
    device.sendCommandToDevice(0x1C0010, data);
  }

  public void setScansToAverage(int numToAverage) throws IOException {

    byte[] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(numToAverage).array();
    device.sendCommandToDevice(0x120010, data);
  }

  public int getScansToAverage() throws IOException {

    byte[] result = device.queryDevice(0x120000, null);
    if (null != result && result.length >= 4) {
      // Only result[0] through result[3] feed the value, and any longer reply is cut off.
      int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
      return retval;
    }
    throw new IOException("Failed to get result value.");
  }
}
