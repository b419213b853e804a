package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USB;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Provides direct USB communications to the devices.
 * 
 * Before talking to the device, you
 * must use the <code>openDevice()</code> method and must check the <code>valid</code>
 * flag.
 * @see USBInterface
 * 
 */
public class USBImpl implements USBInterface {

  /**
   * Device identifier.
   */
  protected long deviceID = -1;

  /**
   * Is this reference valid?
   */
  private boolean valid;

  /**
   * Interface to the code that communicates with the USB.
   */
  protected USB usb;

  /**
   * Logger instance.
   */
  private Logger logger = Logger.getLogger("Spectrometer");

  /**
   * Local input buffer.
   */
  byte[] in = new byte[1024];

  /**
   * Local output buffer.
   */
  byte[] out = new byte[1024];

  /**
   * Constructor.
   */
  public USBImpl(boolean fWinNative) {
    usb = new USB(fWinNative);
  }

  /**
   * @return the input buffer
   */
  public byte[] getInputBuffer() {
    return in;
  }

  /**
   * @return the output buffer
   */
  public byte[] getOutputBuffer() {
    return out;
  }

  /**
   * @param size
   */
  public void increaseInputBufferSize(int size) {
    in = new byte[size];
  }

  /**
   * @param size
   */
  public void increaseOutputBufferSize(int size) {
    // This replaces the array rather than growing it, so old contents are lost. Features that
    // already fetched the buffer keep the previous array.
    out = new byte[size];
  }

  /**
   * Set the timeout for calls to the BulkIn or BulkOut methods.
   * 
   * @param endPointDescriptor
   * @param timeoutMilliseconds
   * @return the value returned by the underlying USB layer
   * @throws IOException
   */
  public int setTimeout(USBEndpointDescriptor endPointDescriptor,
      int timeoutMilliseconds) throws IOException {

    // Every device call checks valid first. Only a successful openDevice sets it, and only
    // closeDevice clears it.
    if (!valid) {
      throw new IOException("Invalid device descriptor (call "
          + "openDevice() first)");
    }
    logger.finest("USBImpl.setTimeout()");
    return usb.setTimeout(deviceID, endPointDescriptor, timeoutMilliseconds);
  }

  /**
   * Performs a bulk read on the specified endpoint.
   * @param endPointDescriptor
   * @param data
   * @param numBytes
   * @throws IOException 
   */
  public void bulkIn(USBEndpointDescriptor endPointDescriptor, byte[] data,
      int numBytes)
      throws IOException {

    if (!valid) {
      throw new IOException("Invalid device descriptor (call openDevice() first)");
    }
    logger.finest("Bulk in.");
    usb.bulkIn(deviceID, endPointDescriptor, data, numBytes);
  }

  /**
   * Performs a bulk write on the specified endpoint.
   * @param endPointDescriptor
   * @param data
   * @param numBytes
   * @throws IOException 
   */
  public void bulkOut(USBEndpointDescriptor endPointDescriptor, byte[] data,
      int numBytes) throws IOException {

    if (!valid) {
      throw new IOException("Invalid device descriptor (call openDevice() first)");
    }
    logger.finest("Bulk out.");
    usb.bulkOut(deviceID, endPointDescriptor, data, numBytes);
  }

  /**
   * Returns the USB String descriptor.
   * @param num {0,1, ... }
   * @return the string from the index position of the string descriptors
   * @throws IOException 
   */
  public String readUSBStringDescriptor(int num) throws IOException {

    if (!valid) {
      throw new IOException("Invalid device descriptor (call openDevice() first)");
    }
    logger.finest("Getting USB string descriptor...");
    return usb.getUSBStringDescriptor(deviceID, num);
  }

  /**************************************************************************************
   *
   *  Interfaces
   *
   */

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.USBInterface#openDevice(int, int, int)
   */
  public void openDevice(int vendorID, int prodID, int index)
      throws IOException {

    // valid is set only after usb.openDevice returns. If that call throws, deviceID and valid keep
    // their previous values.
    deviceID = usb.openDevice(vendorID, prodID, index);
    valid = true;
  }

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.USBInterface#closeDevice()
   */
  public void closeDevice() throws IOException {

    if (!valid) {
      throw new IOException("Invalid device descriptor (call openDevice() first)");
    }
    // If usb.closeDevice throws, deviceID and valid are left unchanged, so the device still counts
    // as open.
    usb.closeDevice(deviceID);
    deviceID = -1;
    valid = false;
  }

  /*
   * (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.USBInterface#toString()
   */
  public String toString() {

    // deviceID reads -1 before the first open and after a close.
    return new String("USB Device index " + deviceID + "("
        + (valid ? "valid" : "invalid") + ')');
  }

  public String getUSBStringDescriptor(int index)
      throws IOException {

    if (!valid) {
      throw new IOException("Invalid device descriptor (call openDevice() first)");
    }
    return usb.getUSBStringDescriptor(deviceID, index);
  }

  public boolean isUSB2Mode() {

    // Unlike the other calls, this one does not check valid.
    return usb.isUSB2Mode();
  }
}
