package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Version features specific to the NIRxxx spectrometers.
 *
 */
public class AdvancedVersionImpl_NIR extends AdvancedVersionImpl {

  private static final short DATA_OUT = 0x02;

  private static final short LOW_SPEED_DATA_IN = 0x87;

  private static final short MAX_PACKET_SIZE = 0x40;

  public AdvancedVersionImpl_NIR(USBInterface usbInt) {
    super(usbInt);
    // Replaces the inherited endpoints. Both use 64-byte packets, and 0x87 has the USB IN
    // direction bit (0x80) set.
    dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, DATA_OUT,
        (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
    lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05,
        LOW_SPEED_DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
  }

  /**
   * PSOC version. NIRxxx devices get their PSoC version accomplished quite differently.
   */
  public String getPSOCVersion() throws IOException {
    synchronized (out) {
      synchronized (in) {
        String version = "invalid";
        /* Get PsOOC version is pass through bulk out read */
        out[0] = (byte) 0x3E;
        /*
         * Building a packet using 3E 10 02 01 03.
         */
        out[1] = (byte) 0x10; /* Read */
        out[2] = (byte) 0x02; /* Address of read-write register on I²C bus. */
        out[3] = (byte) 0x01;
        out[4] = (byte) 0x03;
        usb.bulkOut(dataOutEndPoint, out, 5);
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
          logger.severe("PSoOC read error.");
          e.printStackTrace();
        }
        /*
         * Send the control command. If the read has re-direct bit set (i.e. 0x3F) then the
         * read is re-directed back up the high-speed interrupt. If the re-direct bit is
         * not set (i.e. 0x3E) then the read data will be sent back via control. But wait!
         * Before this can be used, you must read high-speed in before you request control
         * transfer, otherwise USB spec. violation will occur.
         */
        out[0] = 63;
        // 63 is 0x3F, and only the command byte is sent.
        usb.bulkOut(dataOutEndPoint, out, 1);
        usb.bulkIn(lowSpeedInEndPoint, in, 2);
        /*
         * Make the PSoC version string from the hex digits of the two bytes,
         * formatted as d.dd.d (e.g. 0.03.1).
         */
        version = Integer.toHexString(in[0] & 0xFF) + Integer.toHexString(in[1] & 0xFF);
        // Each byte gives 1 or 2 hex digits, so the length is 4 only when both bytes lie in
        // 0x10-0xFF. For example, 0x10 and 0x31 give "1031", shown as "1.03.1".
        if (version.length() == 4) /* to prevent exceptions being thrown. */
        {
          version = version.substring(0, 1) + "." + version.substring(1, 3) + "."
              + version.substring(3);
        } else {
          version = "0.00.0";
        }
        logger.fine("PSoC Version: " + version);
        return version;
      }
    }
  }
}
