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
}
