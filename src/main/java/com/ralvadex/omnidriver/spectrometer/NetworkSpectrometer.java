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

    // Read tuning of the spectrometers that read spectra from a socket. One that does not tune its
    // reads keeps these: no sleep between reads, no socket timeout, no check of the bytes
    // available and no limit on retries.

    public int getSpectrumReadThrottleMilliseconds()
    {
        return 0;
    }

    public void setSpectrumReadThrottleMilliseconds(int value)
    {
    }

    public int getSocketTimeoutMilliseconds()
    {
        return 0;
    }

    public void setSocketTimeoutMilliseconds(int value)
    {
    }

    public boolean isCheckForBytesAvailableEnabled()
    {
        return false;
    }

    public void setCheckForBytesAvailable(boolean value)
    {
    }

    public int getReadSpectrumRetryLimit()
    {
        return 0;
    }

    public void setReadSpectrumRetryLimit(int value)
    {
    }
    /**
     * Stay empty and zero until a subclass assigns them.
     */
    protected String address = "";
    protected int port = 0;

}
