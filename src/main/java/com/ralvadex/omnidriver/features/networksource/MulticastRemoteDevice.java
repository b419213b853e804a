package com.ralvadex.omnidriver.features.networksource;

/**
 * A network spectrometer that answered a multicast scan: where it is, its serial number, and the
 * address of the local interface that heard it.
 */
public class MulticastRemoteDevice
{
    private final String ipAddress;

    private final int portNum;

    private final String serialNumber;

    private final String localIPAddress;

    public MulticastRemoteDevice(String ipAddress, int portNum, String serialNumber, String localIPAddress)
    {
        this.ipAddress = ipAddress;
        this.portNum = portNum;
        this.serialNumber = serialNumber;
        this.localIPAddress = localIPAddress;
    }

    public String getIPAddress()
    {
        return ipAddress;
    }

    public int getPortNum()
    {
        return portNum;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getLocalIPAddress()
    {
        return localIPAddress;
    }
}
