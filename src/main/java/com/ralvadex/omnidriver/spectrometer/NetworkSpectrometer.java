package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.networksource.NetworkSource;

import java.io.IOException;

/**
 * Abstract superclass for Ethernet-connected spectrometers.
 * 
 */
public abstract class NetworkSpectrometer extends USBSpectrometer implements NetworkSource
{
    
    public NetworkSpectrometer()
        throws IOException
    {
        super(false);
    }
    public String getAddress()
    {
        return address;
    }
    public int getPort()
    {
        return port;
    }
    public boolean isNetworkSpectrometer()
    {
        return true;
    }
    /**
     * Stay empty and zero until a subclass assigns them.
     */
    protected String address = "";
    protected int port = 0;

}
