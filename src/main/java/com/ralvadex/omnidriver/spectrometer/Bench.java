/*
 * Holds a spectrometer's optical bench description as plain fields with getters and setters. No
 * method checks or converts the values it stores.
 */
package com.ralvadex.omnidriver.spectrometer;

/**
 * The optical bench of a spectrometer, as stored in the device.
 */
public class Bench {

    /**
     * Text fields start as empty strings rather than null, so reading an unset bench gives an
     * empty string.
     */
    protected String fiberDiameter = "";

    protected String slitSize = "";

    protected String filterWavelength = "";

    protected String grating = "";

    protected String id = "";

    protected String serialNumber = "";

    /**
     * Starts false, so hasShutter reports no shutter until setUsableShutter changes it.
     */
    protected boolean usableShutter = false;

    public String getFiberDiameter() { return fiberDiameter; }

    public void setFiberDiameter(String fiberDiameter) { this.fiberDiameter = fiberDiameter; }

    public String getSlitSize() { return slitSize; }

    public void setSlitSize(String slitSize) { this.slitSize = slitSize; }

    public String getFilterWavelength() { return filterWavelength; }

    public void setFilterWavelength(String filterWavelength) { this.filterWavelength = filterWavelength; }

    public String getGrating() { return grating; }

    public void setGrating(String grating) { this.grating = grating; }

    public String getID() { return id; }

    public void setID(String id) { this.id = id; }

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public boolean hasShutter() { return usableShutter; }

    public void setUsableShutter(boolean usableShutter) { this.usableShutter = usableShutter; }
}
