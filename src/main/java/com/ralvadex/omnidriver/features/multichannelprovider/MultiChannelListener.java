package com.ralvadex.omnidriver.features.multichannelprovider;

import java.io.IOException;
import java.util.EventListener;

/**
 * MultiChannelListener: 
 *
 * <em>Description:</em>
 * Listens to the addition and removal of channels.
 *
 * @ingroup multichannelprovider 
 */
public interface MultiChannelListener extends EventListener{
    /**
    *
    * Notifies the listener when an add channel event is invoked.
    *
    *
    * @param channel int The index of the channel that is being added
    */
    public void addChannel(int channel) throws IOException;
    
    /**
    *
    * Notifies the listener when a remove channel event is invoked.
    *
    *
    * @param channel int The index of the channel that is being removed
    */
    public void removeChannel(int channel) throws IOException;
	
}
