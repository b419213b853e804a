package com.ralvadex.omnidriver.spectrometer;

/**
 * The detector of a spectrometer, as stored in the device.
 */
public class Detector {

    protected String serialNumber = "";

    protected String arrayCoatingMfg = "";

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public String getArrayCoatingMfg() { return arrayCoatingMfg; }

    public void setArrayCoatingMfg(String arrayCoatingMfg) { this.arrayCoatingMfg = arrayCoatingMfg; }
}
