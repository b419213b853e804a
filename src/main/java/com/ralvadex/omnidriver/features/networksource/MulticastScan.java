package com.ralvadex.omnidriver.features.networksource;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Finds the network spectrometers on the local networks: sends a discovery request to the
 * devices' multicast group on every interface that is up and can multicast, and collects the
 * answers that arrive within the scan time. A device answers with a datagram holding
 * "SERIAL PORT", the serial number and the TCP port it serves on.
 */
public class MulticastScan
{
    public static final String MULTICAST_GROUP = "239.239.239.239";

    public static final int MULTICAST_PORT = 30303;

    public static final String DISCOVERY_REQUEST = "DISCOVER";

    /** How long each interface is listened to for answers. */
    protected int scanMilliseconds = 1000;

    /**
     * @return the devices that answered, each once per interface that heard it; empty when no
     *         interface can multicast or no device answered
     * @throws IOException when a socket cannot be opened or used
     */
    public List<MulticastRemoteDevice> doMulticastScan() throws IOException
    {
        List<MulticastRemoteDevice> devices = new ArrayList<MulticastRemoteDevice>();
        InetAddress group = InetAddress.getByName(MULTICAST_GROUP);
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements())
        {
            NetworkInterface networkInterface = interfaces.nextElement();
            if (!networkInterface.isUp() || !networkInterface.supportsMulticast())
            {
                continue;
            }
            InetAddress localAddress = null;
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            while (addresses.hasMoreElements())
            {
                InetAddress address = addresses.nextElement();
                if (address instanceof Inet4Address)
                {
                    localAddress = address;
                    break;
                }
            }
            if (localAddress == null)
            {
                continue;
            }
            scanInterface(networkInterface, localAddress, group, devices);
        }
        return devices;
    }

    /** Sends the request on one interface and adds the devices that answer before the time is up. */
    protected void scanInterface(NetworkInterface networkInterface, InetAddress localAddress,
            InetAddress group, List<MulticastRemoteDevice> devices) throws IOException
    {
        MulticastSocket socket = new MulticastSocket(new InetSocketAddress(localAddress, 0));
        try
        {
            socket.setNetworkInterface(networkInterface);
            byte[] request = DISCOVERY_REQUEST.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(request, request.length, group, MULTICAST_PORT));

            long end = System.currentTimeMillis() + scanMilliseconds;
            byte[] buffer = new byte[256];
            long remaining;
            while ((remaining = end - System.currentTimeMillis()) > 0)
            {
                socket.setSoTimeout((int) remaining);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try
                {
                    socket.receive(answer);
                }
                catch (SocketTimeoutException e)
                {
                    break;
                }
                MulticastRemoteDevice device = parseAnswer(answer, localAddress);
                if (device != null)
                {
                    devices.add(device);
                }
            }
        }
        finally
        {
            socket.close();
        }
    }

    /** @return the device of an answer "SERIAL PORT", or null when the answer is not one */
    protected MulticastRemoteDevice parseAnswer(DatagramPacket answer, InetAddress localAddress)
    {
        String text = new String(answer.getData(), answer.getOffset(), answer.getLength(),
                StandardCharsets.US_ASCII).trim();
        String[] words = text.split("\\s+");
        if (words.length != 2)
        {
            return null;
        }
        try
        {
            int port = Integer.parseInt(words[1]);
            return new MulticastRemoteDevice(answer.getAddress().getHostAddress(), port, words[0],
                    localAddress.getHostAddress());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
