/*
 * Describes a whole spectrometer: its serial number and firmware version, the Class and plugin
 * Classes for it, its channel and pixel counts, its maximum intensity and its integration-time
 * limits. All fields are private and set only by the constructors; the class offers getters but no
 * setters, so an instance's fields never change after construction. The plugin array is shared by
 * reference, so its contents can still change from outside. SpectrometerChannelInfo builds on this
 * class by copying an existing instance, which lets one spectrometer's data be repeated in each
 * channel object.
 */
package com.ralvadex.omnidriver.spectra;

public class SpectrometerInfo {
    private String spectrometerSerialNumber;
    private String spectrometerFirmwareVersion;
    private Class spectrometerClass;
    private Class spectrometerPlugins[];
    private int spectrometerNumberOfChannels;
    private double spectrometerMaximumIntensity;
    private int spectrometerMinimumIntegrationTime;
    private int spectrometerMaximumIntegrationTime;
    private int spectrometerIntegrationTimeStep;
    private int spectrometerIntegrationTimeBase;
    private int spectrometerNumberOfPixels;
    private int spectrometerNumberOfDarkPixels;

    /**
     * Copies parentInfo field by field. parentInfo must be non-null, or the first read throws a
     * NullPointerException. The plugin array is shared with parentInfo, not duplicated.
     */
    public SpectrometerInfo(SpectrometerInfo parentInfo){
        this.spectrometerSerialNumber = parentInfo.spectrometerSerialNumber;
        this.spectrometerFirmwareVersion = parentInfo.spectrometerFirmwareVersion;
        this.spectrometerClass = parentInfo.spectrometerClass;
        this.spectrometerPlugins = parentInfo.spectrometerPlugins;
        this.spectrometerNumberOfChannels = parentInfo.spectrometerNumberOfChannels;
        this.spectrometerMaximumIntensity= parentInfo.spectrometerMaximumIntensity;
        this.spectrometerMinimumIntegrationTime = parentInfo.spectrometerMinimumIntegrationTime;
        this.spectrometerMaximumIntegrationTime = parentInfo.spectrometerMaximumIntegrationTime;
        this.spectrometerIntegrationTimeStep = parentInfo.spectrometerIntegrationTimeStep;
        this.spectrometerIntegrationTimeBase = parentInfo.spectrometerIntegrationTimeBase;
        this.spectrometerNumberOfPixels = parentInfo.spectrometerNumberOfPixels;
        this.spectrometerNumberOfDarkPixels = parentInfo.spectrometerNumberOfDarkPixels;
    }
    /**
     * Stores the arguments without validation. The pixel counts come before the maximum intensity
     * in this parameter list, unlike in the field order, so callers must follow this parameter
     * order.
     */
    public SpectrometerInfo(String serialNumber, 
                            String firmwareVersion, 
                            Class spectrometerClass, 
                            Class speciometerPlugins[], 
                            int spectrometerNumberOfChannels,
                            int spectrometerNumberOfPixels,
                            int spectrometerNumberOfDarkPixels,
                            double spectrometerMaximumIntensity,
                            int spectrometerMinimumIntegrationTime,
                            int spectrometerMaximumIntegrationTime,
                            int spectrometerIntegrationTimeStep,
                            int spectrometerIntegrationTimeBase){
        spectrometerSerialNumber = serialNumber;
        spectrometerFirmwareVersion = firmwareVersion;
        this.spectrometerClass = spectrometerClass;
        spectrometerPlugins = speciometerPlugins;
        this.spectrometerNumberOfChannels = spectrometerNumberOfChannels;
        this.spectrometerNumberOfPixels = spectrometerNumberOfPixels;
        this.spectrometerNumberOfDarkPixels = spectrometerNumberOfDarkPixels;
        this.spectrometerMaximumIntensity = spectrometerMaximumIntensity;
        this.spectrometerMinimumIntegrationTime = spectrometerMinimumIntegrationTime;
        this.spectrometerMaximumIntegrationTime = spectrometerMaximumIntegrationTime;
        this.spectrometerIntegrationTimeStep = spectrometerIntegrationTimeStep;
        this.spectrometerIntegrationTimeBase = spectrometerIntegrationTimeBase;
    }
    
    /**
     * Being private, it keeps code outside this class from creating an instance with every field
     * at its default. Subclasses cannot use it either, so each must call one of the public
     * constructors.
     */
    private SpectrometerInfo(){}

    public Class getSpectrometerClass() {
        return spectrometerClass;
    }

    public String getSpectrometerFirmwareVersion() {
        return spectrometerFirmwareVersion;
    }

    public int getSpectrometerNumberOfChannels() {
        return spectrometerNumberOfChannels;
    }

    public Class[] getSpectrometerPlugins() {
        return spectrometerPlugins;
    }

    public String getSpectrometerSerialNumber() {
        return spectrometerSerialNumber;
    }
    public double getSpectrometerMaximumIntensity() {
        return spectrometerMaximumIntensity;
    }

    public int getSpectrometerMinimumIntegrationTime() {
        return spectrometerMinimumIntegrationTime;
    }

    public int getSpectrometerMaximumIntegrationTime() {
        return spectrometerMaximumIntegrationTime;
    }

    public int getSpectrometerIntegrationTimeStep() {
        return spectrometerIntegrationTimeStep;
    }

    public int getSpectrometerIntegrationTimeBase() {
        return spectrometerIntegrationTimeBase;
    }

}
