package com.ralvadex.omnidriver.features.externaltemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The temperature probe of an LS-450: its counts are read through the spectrometer and turned
 * into degrees Celsius with the temperature coefficients of the LS-450. The subclasses set the
 * endpoints of their spectrometer model.
 */
public abstract class ExternalTemperatureImpl_LS450 extends USBFeature implements ExternalTemperatureGUIProvider {

    protected static final byte CMD_READ_TEMPERATURE = 0x72;

    protected USBEndpointDescriptor dataOutEndPoint;

    protected USBEndpointDescriptor lowSpeedInEndPoint;

    /** Holds the temperature coefficients. */
    protected LS450_Functions ls450Functions;

    protected String featurePath = "externaltemperature.ExternalTemperaturePanel";

    public ExternalTemperatureImpl_LS450(USBInterface usbInt, LS450_Functions ls450Functions) {
        super(usbInt);
        this.ls450Functions = ls450Functions;
    }

    public USBEndpointDescriptor getDataOutEndPoint() {
        return dataOutEndPoint;
    }

    /** Reads the probe counts, two bytes low byte first, and converts them. */
    public double getExternalTemperatureCelsius() throws IOException {
        int counts;
        synchronized (out) {
            synchronized (in) {
                out[0] = CMD_READ_TEMPERATURE;
                usb.bulkOut(dataOutEndPoint, out, 1);
                usb.bulkIn(lowSpeedInEndPoint, in, 2);
                counts = ByteRoutines.makeWord(in[1], in[0]);
            }
        }
        return ls450Functions.getLS450Coefficients().countsToCelsius(counts);
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }
}
