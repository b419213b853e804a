package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000Channel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This feature is used to do multiple channel functions.  It can only
 * be used in conjunction with the ADC1000USB spectrometer and the ADC1000Channel.  It
 * implements the MultiChannelGUIProvider interface. 
 * 
 * This feature is used to switch the position of the rotator, turn on and off the
 * channels, turn on and off the deep well, and to get and set the channel "present" variable.
 *
 */
public class MultiChannelImpl extends USBFeature implements MultiChannelGUIProvider {

	protected String featurePath = "multichannelprovider.MultiChannelPanel";
	private ADC1000USB spectrometer;
    /**
     * Info slot holding the enabled-channel bit vector as a decimal string, one bit per channel
     * 0..7.
     */
    private final int CHANNELS_ENABLED = 1;
    /**
     * Info slot for the deep well flag: "255" when present, "0" when absent.
     */
    private final int DW_INFO_SLOT = 42;
	private boolean rotatorEnabled = false;
	private boolean interpolationEnabled = false;
	private boolean[] channelsPresent;
	private int numberOfEnabledChannels = 0;
	private SpectrometerChannel[] multiChannels;
	private int numberOfChannels = 0;
	private boolean deepWell;
	protected transient ArrayList channelListenerList;

    /**
     * Constructor for MultiChannelImpl
     *
     * @param usbInt This interface's reference
     * @param spectrometer The spectrometer object
     * @param numChans The number of channels.
     */
    public MultiChannelImpl(USBInterface usbInt, ADC1000USB spectrometer, int numChans) {
        super(usbInt);
        this.spectrometer = spectrometer;
        this.numberOfChannels = numChans;
        channelsPresent = new boolean[numberOfChannels];
        multiChannels = new ADC1000Channel[numberOfChannels];
    }

    /**
     * Get the number of channels from the spectrometer.
     *
     * @return the number of channels
     */
    public int getNumberOfChannels() {
        return numberOfChannels;
    }
    
    /**
     * Set the channels of the spectrometer, this is used to reset all of the channels.
     * 
     * This sets all of the spectrometer's channels from within
     * this Multichannel object.  It is important to note that in the ADC1000 USB
     * the Spectrometer Channels contains more information than the normal
     * SpectrometerChannel object which is why the channels are stored
     * in an array of type ADC1000Channel.
     * 
     * @param chans 	The channels for the spectrometer
     */
    public void setChannels(SpectrometerChannel chans[]) {
		if (multiChannels.length != this.numberOfChannels){
			this.multiChannels = new ADC1000Channel[this.numberOfChannels];
		}
		// A wrong-length input is swapped for an all-null array, so every slot ends up null
		// instead of being partly copied.
		if (chans.length != this.numberOfChannels){
			System.out.println("Something is wrong here...");
			chans = new ADC1000Channel[this.numberOfChannels];
		}
		for (int i = 0; i < this.numberOfChannels; i++){
			this.multiChannels[i] = chans[i];
		}
		// isDeepWell returns this cached value until the next setChannels call.
		deepWell = spectrometer.isDeepWell();
		setChannelsEnabled();
	}
	
    /**
     * Get the array of booleans that indicate which channels are present
     *
     * @return boolean[] The booleans of channelsPresent
     */
    public boolean[] getChannelsPresent() {
		return channelsPresent;
	}

   /**
     * Set the status of an individual channel's presence in the channelPresent var.
     *
     * @param index The index of the particular channel.
     * @param status Set the index of this channel to present.
     */
    public void setChannelStatus(int index, boolean status) {
		// No range check; an index outside channelsPresent throws ArrayIndexOutOfBoundsException.
		channelsPresent[index] = status;
	}

    /**
     * Is the channel present in this spectrometer?
     *
     * @param index The channel to check...
     */
    public boolean isChannelPresent(int index) {
	// Indices outside 0..7 give false instead of throwing.
	if (isChannelValid(index)){
        return channelsPresent[index];
	}
	return false;
	}
	
    /**
     * Get the number of enables channels by looping through the array of channels. 
     *
     * @return The number of channels that are enabled.
     */
    public int getNumberOfEnabledChannels() {
		// Recounts on every call, and when the count changed with the rotator on also makes the
		// channels recompute pixel counts.
		setChannelsEnabled();
       	return numberOfEnabledChannels;
    }

	public void setChannelMux(int channel) throws IOException {
		// out is a shared buffer, so it stays locked until the write is done. An invalid channel
		// sends nothing and is ignored.
		synchronized(out){ 
			if (isChannelValid(channel)){
				int bitVector = channel;
				// Command 0xB, then the channel as a 16-bit value, low byte first; channel 3 sends
				// 0B 03 00.
				out[0] = (byte) 0xB;
				out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bitVector));
				out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bitVector));
				usb.bulkOut(spectrometer.getEndpoint(0), out, 3);
				// Selecting a single channel turns the rotator off, so pixel counts are recomputed
				// for non-rotating mode.
				if (rotatorEnabled){
					rotatorEnabled = false;
					fixNumberOfPixels();
				}
				logger.fine("Channel set to: " + channel);
			}
		}
	}

    /**
     * This sets the channel to be enabled or disabled and creates a
     * new ADC1000Channel spectrometer channel with the factory's default
     * coefficients.  This also sets the metadata.
     * 
     * This also verifies that the channel to be set is an OK channel.
     * 
     * This also fires a event.
     *
     * @param channel Set the enabled/disabled of this Spectromter Channel.
     */
    public void setChannelPresent(int channel, boolean present) throws IOException{
        int bitVector;
		
		if (isChannelValid(channel)){
			// Asking for the state the channel already has does nothing: no device write and no
			// event.
			if (channelsPresent[channel] == present){
				logger.warning("Channel " + channel + " is already present.");
				return;
			}
            // The current vector is read from the device each time; a non-numeric slot value
            // throws NumberFormatException.
            bitVector = Integer.parseInt(spectrometer.getInfo(CHANNELS_ENABLED));
            if (present){
				// Listeners are told only after the device slot and channel objects are updated.
				addChannel(channel, bitVector);
				setChannelsEnabled();
				fireChannelListenerAddChannel(channel);
            }
            else{
				removeChannel(channel, bitVector);
				setChannelsEnabled();
				fireChannelListenerRemoveChannel(channel);
			}
		}
		else{
			logger.warning("Channel is not valid.");
		}
		
    }

  	private void addChannel(int channel, int bitVector) throws IOException{
        channelsPresent[channel] = true;
        // Example: vector 5 (channels 0 and 2) plus channel 1 gives 7.
        bitVector |= 1 << channel;
        spectrometer.setInfo(CHANNELS_ENABLED, Integer.toString(bitVector));
        // The new channel replaces the spectrometer's entry and is also stored in multiChannels,
        // so both arrays refer to the same object.
        spectrometer.channels[channel] = new ADC1000Channel(spectrometer, spectrometer.getNewCoefficients(channel), channel);
        ADC1000Channel c = (ADC1000Channel) spectrometer.channels[channel];
		multiChannels[channel] = c; //This is the Multichannel's list
        c.getCoefficients();
        // Coefficients are read before metadata is generated.
        c.generateMetadata(spectrometer.getSpectrumBase(), channel);
        c.setEnabled(true);
    }
    
    private void addMasterChannel() throws IOException{

        numberOfEnabledChannels++;
        channelsPresent[0] = true;
        ADC1000Channel c = new ADC1000Channel(spectrometer, spectrometer.getNewCoefficients(0), 0);
        c.getCoefficients();
		c.setEnabled(true);
		
    }
    
    private void removeChannel(int channel, int bitVector) throws IOException{
        channelsPresent[channel] = false;
        // Example: vector 7 minus channel 1 gives 5. Masking with 0xFF also drops any bits above
        // channel 7 read from the slot.
        bitVector &= ~(1 << channel);
        bitVector &= 0xFF;
        spectrometer.setInfo(CHANNELS_ENABLED, Integer.toString(bitVector));   
        spectrometer.channels[channel] = null;
        multiChannels[channel] = null;
    }

    /**
     * Sets the deep well status to present or not.  Sets the metadata 
     * after.
     * 
     * @param present Whether the deep well is present
     */
    public void setDeepWellStatus(boolean present) throws IOException {
    	if (present){
			spectrometer.setInfo(DW_INFO_SLOT, Integer.toString(0xFF));    	
		}
		else{
			spectrometer.setInfo(DW_INFO_SLOT, Integer.toString(0));			
		}
		// The deep-well state is set before the metadata loop, so every non-null channel
		// regenerates with the new state in place.
		spectrometer.setDeepWell(present); 
        //Fix the metadata	
    	SpectrometerChannel c[] = spectrometer.getChannels();
        for(int i = 0; i < c.length; i++){
			if(c[i] != null){
				c[i].generateMetadata(spectrometer.getSpectrumBase(), i);
			}		
		}
    }
    

    /**
     * Get the array of channels by index, 
     * i.e. 0, 2, 4 would be returned for a channel vector of 00010101.
     *
     * @return the indices of the present channels
     */
    public int[] getChannelIndices(){
		// The array is sized from the count last taken by setChannelsEnabled, minimum 1. With no
		// channel present the result is {0}. More present flags than that count throws
		// ArrayIndexOutOfBoundsException.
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


    /**
     * Has this multi channel spectrometer's deepwell been added?
     * 
     * @return the deep well status read from the spectrometer when the channels were last set
     */
    public boolean isDeepWell() {
		return deepWell;
	}
	
	/**
	 * This function sets the number of enabled channels from the
	 * array of channels, loops through all of the channels and checks to see
	 * if it is not null.  Then it gets the spectrometer channels which are
	 * stored in a private array, and calls their isEnabled() method.  If
	 * it returns true, it increments the numberOfEnabledChannels
	 */
	private void setChannelsEnabled(){
		// Counts only channels that are non-null and enabled in multiChannels. The channels ask
		// for this count while they recompute, so they do so only when it changed.
		int previous = numberOfEnabledChannels;
		numberOfEnabledChannels = 0;
		for (int i = 0; i < numberOfChannels; i++){
			if (multiChannels != null)
			{
				ADC1000Channel c = (ADC1000Channel)multiChannels[i];
				if (c != null){
					if (c.isEnabled()){
						numberOfEnabledChannels++;
					}
				}
			}
		}
		if (rotatorEnabled && numberOfEnabledChannels != previous){
			fixNumberOfPixels();
		}
	}

    /**
     * Is the rotator enabled?
     */
	public boolean isRotatorEnabled(){
		return rotatorEnabled;
	}

    /**
     *
     *      Set the rotator
     *
     *
     */
	public void setRotatorEnabled(boolean enable){
		// Only an actual change triggers a pixel-count recompute.
		if (rotatorEnabled == enable){ //The rotator is the same
			return;
		}
		else{
			rotatorEnabled = enable;
			fixNumberOfPixels();
		}
	}

	public boolean isInterpolationEnabled(){
		return interpolationEnabled;
	}

	public void setInterpolationEnabled(boolean enable){
		if (interpolationEnabled == enable){ //The interpolation is the same
			return;
		}
		else{
			interpolationEnabled = enable;
			fixNumberOfPixels();
		}
	}
	
	/**
	*
	* Has every enabled channel recompute its number of pixels.
	*
	**/
	protected void fixNumberOfPixels(){
		// Only non-null, enabled channels are asked to recompute, whether or not the rotator is
		// on.
		int bitVector = 0x80;
		if (rotatorEnabled){
			for (int i = 0; i < numberOfChannels; i++){
				ADC1000Channel c = (ADC1000Channel)multiChannels[i];
				if (c != null){
					if (c.isEnabled()){
						bitVector |= 1 << i;
						ADC1000Channel channel = (ADC1000Channel)multiChannels[i];
						channel.fixNumberOfPixels();
					}
				}
			}	
			// The rotator reads the enabled channels in turn; command 0xB with the vector, low
			// byte first.
			synchronized(out){
				out[0] = (byte) 0xB;
				out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bitVector));
				out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bitVector));
				try {
					usb.bulkOut(spectrometer.getEndpoint(0), out, 3);
				} catch (IOException e) {
					logger.warning("Cannot start the rotator: " + e.getMessage());
					rotatorEnabled = false;
					fixNumberOfPixels();
				}
			}
		}
		else{
			for (int i = 0; i < numberOfChannels; i++){
				ADC1000Channel c = (ADC1000Channel)multiChannels[i];
				if (c != null){
					if (c.isEnabled()){
						ADC1000Channel channel = (ADC1000Channel)multiChannels[i];
						channel.fixNumberOfPixels();
					}
				}
			}	
				
		}
	}

    /**
     * Is this an OK channel?
     *
     * @param channel The channel to check
     * @return Is the channel OK?
     */
	private boolean isChannelValid(int channel){
		// The 0..7 range matches the eight bits kept by removeChannel's 0xFF mask.
		if (channel >= 0 && channel <= 7){
			return true;
		}
		else{
			return false;
		}
	}

    /**
     * Get the class names of the GUI panels for this feature.
     *
     * @return String[] the panel class names
     */
	public String[] getFeatureGUIClassnames() {
		String[] classnames = new String[1]; 
		// panelPath is inherited from USBFeature.
		classnames[0] = panelPath + "." + featurePath;
		return classnames;
	}

	/**
	 * The list is created on first add. The fire methods hold this object's lock, and an
	 * IOException from one listener stops the remaining notifications.
	 */
	public synchronized void addChannelListener(MultiChannelListener l){
		if (channelListenerList == null){
			channelListenerList = new ArrayList();
		}
		channelListenerList.add(l);		
	}

	public synchronized void removeChannelListener(MultiChannelListener l){
		if (channelListenerList != null){
			channelListenerList.remove(l);	
		}
	}

	protected synchronized void fireChannelListenerAddChannel(int channel) throws IOException {
		if (channelListenerList != null){
			for (int i = 0; i < channelListenerList.size(); i++){
				((MultiChannelListener)channelListenerList.get(i)).addChannel(channel);
			}
		}
	}

	protected synchronized void fireChannelListenerRemoveChannel(int channel) throws IOException {
		if (channelListenerList != null){
			for (int i = 0; i < channelListenerList.size(); i++){
				((MultiChannelListener)channelListenerList.get(i)).removeChannel(channel);
			}
		}
	}
}
