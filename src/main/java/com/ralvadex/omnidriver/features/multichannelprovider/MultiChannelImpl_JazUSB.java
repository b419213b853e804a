/*
 * Multi-channel feature for a Jaz on USB: the constructor asks the device for its channel count
 * with command 0xC0, and setChannelMux selects a channel with command 0xC1. Presence flags and the
 * enabled count are kept only in this object, and deep well, rotator, interpolation and
 * setChannelPresent do nothing here.
 */
package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;

import java.io.IOException;
import java.util.Vector;

public class MultiChannelImpl_JazUSB extends USBFeature implements MultiChannelGUIProvider {
	
    boolean[] channelsPresent;
	protected String featurePath = "multichannelprovider.MultiChannelPanel";
    private Vector listeners = new Vector();
	protected int numberOfChannels;
    protected int numberOfEnabledChannels;
    protected JazUSB jazUSB;

    
    public MultiChannelImpl_JazUSB(USBInterface usbInterface, JazUSB jaz) throws IOException{
		super(usbInterface);
		this.jazUSB = jaz;
    	// Holds both shared buffers across the request and its one-byte reply, locking in before
    	// out.
    	synchronized(in){
    		synchronized(out){
    			out[0] = (byte) 0xC0; //query the number of channels
    			usb.bulkOut(jazUSB.getDataOutEndPoint(), out, 1);
    			usb.bulkIn(jazUSB.getLowSpeedInEndPoint(), in, 1);
    			// in[0] is a signed byte, so the count reads as -128 to 127; a negative value
    			// makes the array allocation below throw NegativeArraySizeException.
    			numberOfChannels = in[0];
    		}
    	}
		// Every channel starts present, so the enabled count starts equal to the total.
		this.numberOfEnabledChannels = numberOfChannels;
    	this.channelsPresent = new boolean[numberOfChannels];
    	for(int index = 0; index < numberOfChannels; index++)
    	{
    		this.channelsPresent[index]=true;
    	}
	}
	
	public int getNumberOfChannels() {
		return numberOfChannels;
	}

	public boolean[] getChannelsPresent(){
		return channelsPresent;
	}
	

     
    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public boolean isChannelPresent(int index) {
    	return channelsPresent[index];
    }
	
	public int getNumberOfEnabledChannels() {
		return this.numberOfEnabledChannels;
	}

	public void setChannels(SpectrometerChannel[] c) {
	}

	/**
	 * Example: 3 channels with channel 1 cleared and a count of 2 gives [0,2]; with none present
	 * the array is sized 1 and the result is [0].
	 */
	public int[] getChannelIndices() {
		int numIndicies = numberOfEnabledChannels;
		if (numIndicies < 1){
			numIndicies =  1;
		}
        int[] indices = new int[numIndicies];
        boolean[] b = getChannelsPresent();
        int j = 0;
        for (int i = 0; i < numberOfChannels; i++){
            if(b[i]){
                indices[j] = i;
                j++;
            }
        }
        return indices;
	}

	public void setChannelMux(int index) throws IOException {
		// Only out is locked since no reply is read; index is cast to a byte, so only its low 8
		// bits go out, e.g. 258 is sent as 2.
		synchronized(out){
			out[0] = (byte) 0xC1;
			out[1] = (byte) index;
			usb.bulkOut(jazUSB.getDataOutEndPoint(), out, 2);
		}
	}
	
	/**
	 * The count moves only on a real change, so it tracks the flags that getChannelIndices walks
	 * and sizes its array by.
	 */
	public void setChannelStatus(int index, boolean status) {
	    if (this.channelsPresent[index] != status) {
	        this.numberOfEnabledChannels += status ? 1 : -1;
	    }
	    this.channelsPresent[index] = status;
	}

	public void setDeepWellStatus(boolean stat) throws IOException {
	}

	public void setChannelPresent(int channel, boolean present)
			throws IOException {
	}

	public boolean isRotatorEnabled() {
		return false;
	}

	public boolean isDeepWell() {
		return false;
	}

	public void setRotatorEnabled(boolean enable) {
	}

	public boolean isInterpolationEnabled() {
		return false;
	}

	public void setInterpolationEnabled(boolean enable) {
	}

	public void addChannelListener(MultiChannelListener l) {
		listeners.add(l);	
	}

	public void removeChannelListener(MultiChannelListener l) {
		listeners.remove(l);	
	}
	
	public String[] getFeatureGUIClassnames() {
		String[] classnames = new String[1]; 
		classnames[0] = panelPath + "." + featurePath;
		return classnames;
	}
}
