package com.ralvadex.omnidriver.spectra;

/**
 * Structure to hold the reconstruction data
 */
public class SpectrometerReconstruction {

    /*! Reconstruction algorithm */
    private byte algorithm;
    /*! Reconstruction type */
    private byte reconstructionType; 
    /*! Flag to tell if pixel data from the last scan was saturated */
    private boolean saturated; 
    /*! Reconstructed intensity values */
    private float intensities[];

    /**
     * Get the algorithm data member
     * 
     * @return algorithm
     */
    public byte getAlgorithm() {
        // Zero until set; no range of codes is checked.
        return algorithm;
    }

    /**
     * Set the algorithm data member
     * 
     * @param algorithm
     */
    public void setAlgorithm(byte algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Get the reconstruction type data member
     * 
     * @return reconstructionType
     */
    public byte getReconstructionType() {
        // Zero until set; any byte is accepted.
        return reconstructionType;
    }

    /**
     * Set the reconstruction type data member
     * 
     * @param reconstructionType
     */
    public void setReconstructionType(byte reconstructionType) {
        this.reconstructionType = reconstructionType;
    }

    /**
     * Get the saturated data member
     * 
     * @return saturated
     */
    public boolean isSaturated() {
        // False until setSaturated is called, since nothing else changes it.
        return saturated;
    }

    /**
     * Set the saturated data member
     * 
     * @param saturated
     */
    public void setSaturated(boolean saturated) {
        this.saturated = saturated;
    }

    /**
     * Get the intensities data member
     * 
     * @return intensities
     */
    public float[] getIntensities() {
        // Null until setIntensities is called. The stored array itself is returned, so caller
        // edits change this reconstruction.
        return intensities;
    }

    /**
     * Set the intensities data member
     * 
     * @param intensities
     */
    public void setIntensities(float intensities[]) {
        // Keeps the caller's array, not a copy, so later writes to it show up here.
        this.intensities = intensities;
    }
}
