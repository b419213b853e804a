// Stand-in for the network side of the simulated spectrometers (see README): it lets the
// stand-in device server (com.ralvadex.netsim) drive a simulated device of this package with the
// bytes that arrive over TCP and hands back every byte the device queued in answer.
package com.ralvadex.uniusb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NetworkLink {

    private final SimulatedDevice device;

    /** A simulated device of the product, as -Duniusb.devices would make it. */
    public NetworkLink(int productID, String serial) {
        device = SimulatedDevice.create(productID, serial);
    }

    /**
     * Hands the bytes to the device as one transfer on the endpoint.
     *
     * @return the bytes the device queued in answer, none when it answers nothing
     */
    public synchronized byte[] exchange(int endpoint, byte[] data) throws IOException {
        device.bulkOut(endpoint, data);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] one = new byte[1];
        while (true) {
            try {
                device.bulkIn(0x81, one, 1);
            } catch (IOException queueEmpty) {
                return answer.toByteArray();
            }
            answer.write(one[0]);
        }
    }
}
