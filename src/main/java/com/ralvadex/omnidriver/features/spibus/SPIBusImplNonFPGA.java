/*
 * Gives spectrometers without an FPGA an SPI bus by fixing both endpoint descriptors the parent
 * class uses: endpoint 2 for data out and endpoint 135 for data in, each with a 64-byte maximum
 * packet.
 */
package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
<CODE>SPIBusImplNonFPGA</CODE> defines the SPI interface for spectrometers without an FPGA.
*/
public class SPIBusImplNonFPGA extends SPIBusImpl
{
    // --------------------------------------------
    // Constants                                    
    // --------------------------------------------

    /**  Out */
    private static final short DATA_OUT = 2;
    
    /** In */
    private static final short LOW_SPEED_DATA_IN = 135;

    /** Maximum packet size in bytes. */
    private static final short MAX_PACKET_SIZE = 64;

    // --------------------------------------------
    // Constructor
    // --------------------------------------------
    
    public SPIBusImplNonFPGA(USBInterface usb)
    {
        // The parent is constructed first, so both endpoint fields are assigned only after it
        // returns.
        super(usb);
        
        // Set the default endpoint values
        dataOutEndPoint = new USBEndpointDescriptor(
        		(byte)7,
        		(byte)5,
                DATA_OUT,
                (byte)0x2,
                MAX_PACKET_SIZE,
                (byte)0);
        
        // Matches the out descriptor in every field except the endpoint address.
        lowSpeedInEndPoint = new USBEndpointDescriptor(
        		(byte)7,
        		(byte)5,	
                LOW_SPEED_DATA_IN,
                (byte)0x2,
                MAX_PACKET_SIZE,
                (byte)0);    }

    /**
     * Lists the one public constructor with its JVM type descriptor: one USBInterface argument,
     * void return.
     */
    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n";
}
