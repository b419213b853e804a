// Stand-in for the maker's native USB library (see README). It simulates the devices listed in
// -Duniusb.devices=PID[:SERIAL],... (decimal product IDs); none when unset. Devices come and
// go with the setting: once it changes, the next call finds the devices it then lists.
package com.ralvadex.uniusb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class USB {

    public static final int VENDOR_ID = 0x2457;

    /** The simulated bus, and the setting it was built from. */
    private static List<SimulatedDevice> bus;

    private static String busSetting;

    public USB(boolean fWinNative) {
    }

    /** @return the simulated devices, in the order of the setting; built again when it has changed */
    public static synchronized List<SimulatedDevice> devices() {
        String setting = System.getProperty("uniusb.devices", "").trim();
        if (!setting.equals(busSetting)) {
            List<SimulatedDevice> devices = new ArrayList<SimulatedDevice>();
            for (String entry : setting.isEmpty() ? new String[0] : setting.split(",")) {
                String[] parts = entry.trim().split(":", 2);
                int productID = Integer.parseInt(parts[0].trim());
                String serial = (parts.length > 1) ? parts[1].trim() : "SIM" + (devices.size() + 1);
                devices.add(SimulatedDevice.create(productID, serial));
            }
            bus = devices;
            busSetting = setting;
        }
        return bus;
    }

    public int getNumberOfDevices(int vendorID, int productID) {
        int count = 0;
        for (SimulatedDevice device : devices()) {
            if (vendorID == device.vendorID() && device.productID == productID) {
                count++;
            }
        }
        return count;
    }

    /** @return the handle of the index-th device of the product */
    public long openDevice(int vendorID, int productID, int index) throws IOException {
        List<SimulatedDevice> devices = devices();
        int seen = 0;
        for (int handle = 0; handle < devices.size(); handle++) {
            if (vendorID == devices.get(handle).vendorID() && devices.get(handle).productID == productID
                    && seen++ == index) {
                devices.get(handle).open();
                return handle;
            }
        }
        throw new IOException("No USB device " + vendorID + ":" + productID + " at index " + index);
    }

    public void closeDevice(long deviceID) throws IOException {
        device(deviceID).close();
    }

    public int setTimeout(long deviceID, USBEndpointDescriptor endpoint, int timeoutMilliseconds)
            throws IOException {
        device(deviceID);
        return 0;
    }

    public void bulkOut(long deviceID, USBEndpointDescriptor endpoint, byte[] data, int numBytes)
            throws IOException {
        byte[] sent = new byte[numBytes];
        System.arraycopy(data, 0, sent, 0, numBytes);
        device(deviceID).bulkOut(endpoint.getEndpointAddress(), sent);
    }

    public void bulkIn(long deviceID, USBEndpointDescriptor endpoint, byte[] data, int numBytes)
            throws IOException {
        device(deviceID).bulkIn(endpoint.getEndpointAddress(), data, numBytes);
    }

    public String getUSBStringDescriptor(long deviceID, int index) throws IOException {
        return device(deviceID).getStringDescriptor(index);
    }

    public boolean isUSB2Mode() {
        return true;
    }

    private static SimulatedDevice device(long deviceID) throws IOException {
        List<SimulatedDevice> devices = devices();
        if (deviceID < 0 || deviceID >= devices.size() || !devices.get((int) deviceID).isOpen()) {
            throw new IOException("USB device " + deviceID + " is not open");
        }
        return devices.get((int) deviceID);
    }
}
