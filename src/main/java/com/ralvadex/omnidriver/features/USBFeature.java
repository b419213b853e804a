package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.util.logging.Logger;

/**
 * Feature class that has provisions to work with USB.
 * 
 */
public abstract class USBFeature {

  protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

  protected Logger logger = Logger.getLogger("Spectrometer");

  protected byte[] out = null;

  protected byte[] in = null;

  protected USBInterface usb = null;

  /** Constructor.
   * @param usbInt
   */
  public USBFeature(USBInterface usbInt) {
    // The buffers are fetched once, here. A later increaseInputBufferSize or
    // increaseOutputBufferSize on the interface swaps in new arrays, but this feature keeps the
    // old ones.
    usb = usbInt;
    in = usbInt.getInputBuffer();
    out = usbInt.getOutputBuffer();
  }
}
