/*
 * Multi-channel feature for a networked Jaz: the channel count comes from the device once at
 * construction, channel switching is passed to the network object, and presence flags with their
 * enabled count are kept only in this object. Deep well, rotator, interpolation and
 * setChannelPresent do nothing here, and their queries return false.
 */
package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;

import java.io.IOException;
import java.util.Vector;

public class MultiChannelImpl_JazNetwork implements MultiChannelGUIProvider{
	protected String featurePath = "multichannelprovider.MultiChannelPanel";
    protected JazNetwork jazNetwork;
    private Vector listeners = new Vector();
	protected int numberOfChannels;
    protected int numberOfEnabledChannels;
    protected boolean channelsPresent[];
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    
    /**
     * An IOException from reading the channel count stops construction; every channel starts
     * present, so the enabled count starts equal to the total.
     */
    public MultiChannelImpl_JazNetwork(JazNetwork jaz) throws IOException{
    	this.jazNetwork = jaz;
    	this.numberOfChannels = jaz.readNumberOfChannels();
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

	/**
	 * Returns the array itself, not a copy; only setChannelStatus also updates the enabled count.
	 */
	public boolean[] getChannelsPresent(){
		return channelsPresent;
	}
	

     
    /**
     * An index outside 0 to numberOfChannels-1 throws ArrayIndexOutOfBoundsException.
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
	 * With 4 channels present as {true,false,true,false} and a count of 2, this returns [0,2];
	 * with none present the size is raised to 1 and the result is [0].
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
		this.jazNetwork.writeChannelMux(index);
	}
	
	public void setChannelStatus(int index, boolean status) {
	    // Keeps numberOfEnabledChannels in step, since getChannelIndices uses it for its array
	    // size.
	    if (this.channelsPresent[index] != status) {
	        // Repeating the current status leaves the count unchanged.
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
	
	/**
	 * Gives com.ralvadex.omnidriver.guisupport.features.multichannelprovider.MultiChannelPanel.
	 */
	public String[] getFeatureGUIClassnames() {
		String[] classnames = new String[1]; 
		classnames[0] = panelPath + "." + featurePath;
		return classnames;
	}
}
