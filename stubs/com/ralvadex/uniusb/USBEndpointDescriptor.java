// Stand-in for the maker's native USB library (see README): an endpoint descriptor.
package com.ralvadex.uniusb;

public class USBEndpointDescriptor {

    private final byte length;
    private final byte descriptorType;
    private final short endpointAddress;
    private final byte attributes;
    private final short maxPacketSize;
    private final byte interval;

    public USBEndpointDescriptor(byte length, byte descriptorType, short endpointAddress,
            byte attributes, short maxPacketSize, byte interval) {
        this.length = length;
        this.descriptorType = descriptorType;
        this.endpointAddress = endpointAddress;
        this.attributes = attributes;
        this.maxPacketSize = maxPacketSize;
        this.interval = interval;
    }

    /** @return the endpoint address as an unsigned byte (bit 7 set for IN endpoints) */
    public int getEndpointAddress() {
        return endpointAddress & 0xFF;
    }
}
