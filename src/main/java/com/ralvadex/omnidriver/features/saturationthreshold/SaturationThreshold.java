package com.ralvadex.omnidriver.features.saturationthreshold;

/**
 * The count at which a spectrometer's pixels saturate, as the device keeps it. Writing it is a
 * factory operation and needs the feature's key.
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
     * @param key the key that unlocks the write; a wrong key leaves the threshold unchanged
     */
    public void setSaturationThreshold(int saturationThreshold, String key);
}
