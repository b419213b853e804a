package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_OBP;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;
import java.net.Socket;

/**
 * Base of the network spectrometers that speak binary-protocol messages over TCP: the same
 * messages as NextGenUSB, written to and read from the socket. The spectrometer describes itself
 * when it is opened over the socket.
 */
public abstract class NextGenNetwork extends NextGenUSB {

    /**
     * Opens the spectrometer on a connected socket.
     *
     * @throws IOException when the socket is not connected or the device does not describe itself
     */
    public NextGenNetwork(Socket incomingClient) throws IOException {
        if (!incomingClient.isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        socket = incomingClient;
        address = incomingClient.getInetAddress().getHostAddress();
        port = incomingClient.getPort();
        openSpectrometer(0);
    }

    /** Describes the spectrometer, makes its channel, configuration and features. */
    public void openSpectrometer(int index) throws IOException {
        deviceIndex = index;
        selfDescribe();
        channelIndex = 0;
        numChannels = 1;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        configuration = new NextGenConfiguration(this);
        initFeatures(usb);
        finishConstruction();
    }

    public void closeSpectrometer() throws IOException {
        disconnect();
    }

    /** Registers the features; the hardware trigger is the binary protocol's. */
    protected void initFeatures(USBInterface usb) throws IOException {
        super.initFeatures(usb);
        featureMap.put(HardwareTriggerImpl.class, new HardwareTriggerImpl_OBP(this, usb));
    }
}
