package com.ralvadex.omnidriver.features.networksource;

/**
 * A spectrometer reached over the network: its address and port, and the connection to it.
 */
public interface NetworkSource
{
    /**
     * Opens the connection to the device at the address and port, replacing any open one.
     */
    public void connectToSource(String address, int port);

    public boolean isConnected();

    public void disconnect();

    /**
     * Drops the connection and opens it again to the same address and port.
     */
    public void reconnect();

    public String getAddress();

    public int getPort();

    // Read tuning of the sources that read spectra from a socket. A source that does not tune its
    // reads keeps these defaults: no sleep between reads, no socket timeout, no check of the
    // bytes available and no limit on retries.

    public default int getSpectrumReadThrottleMilliseconds()
    {
        return 0;
    }

    public default void setSpectrumReadThrottleMilliseconds(int value)
    {
    }

    public default int getSocketTimeoutMilliseconds()
    {
        return 0;
    }

    public default void setSocketTimeoutMilliseconds(int value)
    {
    }

    public default boolean isCheckForBytesAvailableEnabled()
    {
        return false;
    }

    public default void setCheckForBytesAvailable(boolean value)
    {
    }

    public default int getReadSpectrumRetryLimit()
    {
        return 0;
    }

    public default void setReadSpectrumRetryLimit(int value)
    {
    }
}
