/*
 * Event object carrying one exposure from an ExposureImageable source, made up of acquisition
 * settings held as small numeric codes plus the pixel matrix. The EventObject superclass rejects a
 * null source with an IllegalArgumentException, so every instance has a source.
 */
package com.ralvadex.omnidriver.spectra;

import com.ralvadex.omnidriver.interfaces.ExposureImageable;

import java.util.EventObject;

public class SpectrometerExposure extends EventObject{
    
    /*! Shutter state */
    private byte shutterState;
    /*! Exposure type */
    private byte exposureType;
    /* Number of scans to average */
    private short exposuresToAverage;
    /*! Pixels in the exposure */
    private int imageData[][];
    
    private int exposureTime;
    private int bitsPerPixel;
    
    /**
     * Starts with shutter code 2, exposure type 1 (reported as "Light Exposure") and one scan to
     * average. imageData stays null, and exposureTime and bitsPerPixel stay 0, until their setters
     * are called.
     */
    public SpectrometerExposure(ExposureImageable source){
        super(source);
        shutterState = 2;
        exposureType = 1;
        exposuresToAverage = 1;
    }
    
    public byte getShutterState() {
        return shutterState;
    }

    public void setShutterState(byte shutterState) {
        this.shutterState = shutterState;
    }

    public byte getExposureType() {
        return exposureType;
    }

    public void setExposureType(byte exposureType) {
        this.exposureType = exposureType;
    }

    public short getExposuresToAverage() {
        return exposuresToAverage;
    }

    public void setExposuresToAverage(short exposuresToAverage) {
        this.exposuresToAverage = exposuresToAverage;
    }

    public int[][] getImageData() {
        return imageData;
    }

    public void setImageData(int[][] imageData) {
        this.imageData = imageData;
    }
    
    /**
     * Maps codes 0 to 3 to labels. Any other value, negative bytes included, falls to the default
     * and reads "None", the same as code 0.
     */
    public String getStrExposureType(){
    	switch (this.exposureType){
    		case 0:
    			return "None";
    		case 1:
    			return "Light Exposure";
    		case 2:
    			return "Dark Exposure";
    		case 3:
    			return "Reference Exposure";
    		default:
    			return "None";
    	}
    }

	public int getBitsPerPixel() {
		return bitsPerPixel;
	}

	public void setBitsPerPixel(int bitsPerPixel) {
		this.bitsPerPixel = bitsPerPixel;
	}

	public int getExposureTime() {
		return exposureTime;
	}

	public void setExposureTime(int exposureTime) {
		this.exposureTime = exposureTime;
	}
}
