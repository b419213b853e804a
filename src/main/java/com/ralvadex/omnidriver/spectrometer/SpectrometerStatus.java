/*
 * Holds a device's status block as public fields, which USBSpectrometer.getStatus fills from the
 * 16 status bytes.
 */
package com.ralvadex.omnidriver.spectrometer;

/**
 * The status block that a spectrometer reports.
 */
public class SpectrometerStatus {

    public int numPixels;

    public int integrationTime;

    public boolean lampEnabled;

    public int externalTriggerMode;

    public boolean takingScan;

    public int numPacketsInSpectra;

    public int powerDownFlag;

    public int packetCount;

    /** USB speed in Mbit/s: 480 or 12. */
    public int usbSpeed;

    /**
     * Reports only the pixels, integration time, lamp, trigger mode, scanning flag and USB speed.
     */
    public String toString() {
        return "pixels " + numPixels + ", integration time " + integrationTime + " us, lamp "
                + lampEnabled + ", trigger mode " + externalTriggerMode + ", scanning " + takingScan
                + ", USB " + usbSpeed + " Mbit/s";
    }
}
