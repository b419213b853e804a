package com.ralvadex.omnidriver.features.networkconfigure;

import java.io.IOException;

/**
 * The MAC addresses of a spectrometer's network interfaces, as six hex pairs separated by ':'.
 */
public interface NetworkConfigure {

    String readMACAddress(int iface) throws IOException;

    void writeMACAddress(int iface, String address) throws IOException;
}
