package com.ralvadex.omnidriver.features.networksource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * The network connection of a network spectrometer as a feature: it passes each call to the
 * spectrometer, which holds the sockets, and reconnects it to the address and port it had.
 */
public class NetworkSourceImpl extends USBFeature implements NetworkSourceGUIProvider
{
    protected String featurePath = "networksource.NetworkSourcePanel";

    protected NetworkSource source;

    public NetworkSourceImpl(USBInterface usbInt, NetworkSource source)
    {
        super(usbInt);
        this.source = source;
    }

    public void connectToSource(String address, int port)
    {
        source.connectToSource(address, port);
    }

    public boolean isConnected()
    {
        return source.isConnected();
    }

    public void disconnect()
    {
        source.disconnect();
    }

    /**
     * The address and port are read before the disconnect, so the new connection goes to the
     * device the old one reached.
     */
    public void reconnect()
    {
        String address = source.getAddress();
        int port = source.getPort();
        source.disconnect();
        source.connectToSource(address, port);
    }

    public String getAddress()
    {
        return source.getAddress();
    }

    public int getPort()
    {
        return source.getPort();
    }

    public String[] getFeatureGUIClassnames()
    {
        return new String[] { panelPath + "." + featurePath };
    }
}
