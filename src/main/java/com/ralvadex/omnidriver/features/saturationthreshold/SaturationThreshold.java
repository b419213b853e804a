package com.ralvadex.omnidriver.features.saturationthreshold;

/**
 * The count at which a spectrometer's pixels saturate, as the device keeps it.
 */
public interface SaturationThreshold
{
    /**
     * @return the saturation threshold in counts
     */
    public int getSaturationThreshold();

    /**
     * Stores a new saturation threshold in the device.
     *
     * @param saturationThreshold the threshold in counts
     * @param key the key of the caller that writes it
     */
    public void setSaturationThreshold(int saturationThreshold, String key);
}
