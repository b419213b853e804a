// Stand-in for the maker's native USB library (see README): an endpoint descriptor.
package com.ralvadex.uniusb;

public class USBEndpointDescriptor {

    private final short endpointAddress;

    public USBEndpointDescriptor(byte length, byte descriptorType, short endpointAddress,
            byte attributes, short maxPacketSize, byte interval) {
        this.endpointAddress = endpointAddress;
    }

    /** @return the endpoint address as an unsigned byte (bit 7 set for IN endpoints) */
    public int getEndpointAddress() {
        return endpointAddress & 0xFF;
    }
}
