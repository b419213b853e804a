package com.ralvadex.omnidriver.jwrappers;

import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection opened for callers that cannot hand over a java.net.Socket themselves; the
 * network spectrometers take the socket it embeds.
 */
public class JSocket
{
    private Socket embeddedSocket;

    /**
     * Connects to the port at the address.
     */
    public JSocket(String address, int port) throws IOException
    {
        embeddedSocket = new Socket(address, port);
    }

    public Socket getEmbeddedSocket()
    {
        return embeddedSocket;
    }
}
