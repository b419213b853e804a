package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * A USB device whose features reach its endpoints through it.
 */
public interface USBEndpointDevice {

    /**
     * @param endPoint 0 data out, 1 and 2 high-speed in, 3 low-speed in
     */
    public USBEndpointDescriptor getEndpoint(int endPoint) throws IllegalArgumentException;

    public USBEndpointDescriptor getDataOutEndPoint();

    public USBEndpointDescriptor getLowSpeedInEndPoint();
}
