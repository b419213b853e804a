/*
 * Holds a six-byte hardware address together with an interface number, and renders the bytes as
 * colon-separated lowercase hex pairs.
 */
package com.ralvadex.omnidriver.spectrometer;

/**
 * This object wraps a MAC address, and includes the number of the interface
 * with which this address was found.
 */
public class EthernetMACAddress
{

    protected final byte[] macAddress = new byte[6];
    protected int iface = 0;

    public EthernetMACAddress( byte[] macAddress )
    {
        // At most six bytes are copied: a four-byte input leaves bytes 4 and 5 at zero, and an
        // eight-byte input drops its last two.
        int len = Math.min( this.macAddress.length, macAddress.length );
        System.arraycopy( macAddress, 0, this.macAddress, 0, len );
    }

    public void setInterface( int iface )
    {
        this.iface = iface;
    }

    public int getInterface()
    {
        return iface;
    }

    public void setMACAddress( byte[] macAddress )
    {
        int len = Math.min( this.macAddress.length, macAddress.length );
        System.arraycopy( macAddress, 0, this.macAddress, 0, len );
    }

    public byte[] getMACAddress()
    {
        return macAddress;
    }

    public String toString()
    {
        String retval = "";
        for( int i = 0; i < macAddress.length; i++ )
        {
            // Masking after the shift removes the sign bits of negative bytes, so 0xAB gives the
            // pair "ab".
            retval += Character.forDigit( macAddress[i] >> 4 & 0x0F, 16 );
            retval += Character.forDigit( macAddress[i] & 0x0F, 16 );
            if( (i + 1) < macAddress.length ) retval += ":";
        }
        return retval;
    }

}
