package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Keeps the bad pixel list of a detector of numPixels pixels; the subclass of each device reads
 * and writes it through the endpoints it sets.
 */
public abstract class BadPixelRemovalImpl extends USBFeature implements BadPixelRemoval {

    protected int numPixels;

    protected int[] badPixels = new int[0];

    protected int numberOfBadPixels = 0;

    protected USBEndpointDescriptor dataOutEndPoint;

    protected USBEndpointDescriptor lowSpeedInEndPoint;

    public BadPixelRemovalImpl(USBInterface usbInt, int numPixels) {
        super(usbInt);
        this.numPixels = numPixels;
    }

    public void setBadPixels(int[] badPixels) {
        this.badPixels = badPixels.clone();
        numberOfBadPixels = badPixels.length;
    }

    public int[] getBadPixels() {
        return badPixels;
    }
}
