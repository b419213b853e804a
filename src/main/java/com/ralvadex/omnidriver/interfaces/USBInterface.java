package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * USB communication with one device: bulk transfers on its endpoints and the shared command
 * buffers that the features fill.
 */
public interface USBInterface {

    byte[] getInputBuffer();

    byte[] getOutputBuffer();

    void increaseInputBufferSize(int size);

    void increaseOutputBufferSize(int size);

    int setTimeout(USBEndpointDescriptor endPointDescriptor, int timeoutMilliseconds) throws IOException;

    void bulkIn(USBEndpointDescriptor endPointDescriptor, byte[] data, int numBytes) throws IOException;

    void bulkOut(USBEndpointDescriptor endPointDescriptor, byte[] data, int numBytes) throws IOException;

    String readUSBStringDescriptor(int num) throws IOException;

    String getUSBStringDescriptor(int index) throws IOException;

    void openDevice(int vendorID, int prodID, int index) throws IOException;

    void closeDevice() throws IOException;

    boolean isUSB2Mode();
}
