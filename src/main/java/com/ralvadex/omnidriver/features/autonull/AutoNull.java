package com.ralvadex.omnidriver.features.autonull;

/**
 * Provides access to the AutoNull feature of a spectrometer.  This feature can
 * get and set the dark value and the saturation value, and record the
 * current settings.
 */
public interface AutoNull {

    /**
     * Get AutoNull current dark value
     * This value is used to indicate the BACKGROUND
     * @return The dark value of AutoNull
     */
    public int getDarkValue();

    /**
     * Set the dark value of AutoNull
     * This value is used to indicate the BACKGROUND
     * @param darkValue The new dark value of AutoNull
     */
    public void setDarkValue(int darkValue);

    /**
     * Get AutoNull's saturation value, this value is used to determine when data
     * is about to become saturated
     * @return Double representing value
     */
    public double getSaturationValue();

    /**
     * Set AutoNull's saturation value, this value is used to determine when data
     * is about to become saturated
     * @param saturationValue The new value of the saturation value
     */
    public void setSaturationValue(double saturationValue);
    
    /**
     * Record settings
     */
    public void recordSettings();

}
