/*
 * Turns a raw Blazer spectrum packet read from a socket connection into a Spectrum, while
 * NextGenNetwork handles the connection itself. formatData reads a header whose layout depends on
 * the first byte. It then fills darkarray and the spectrum values from little-endian 16-bit pixel
 * data, scales them by a gain and flags saturation, calling checkRange before each copy or read of
 * pixel data. The reported pixel count is fixed at 2048 whichever channel is asked for.
 */
package com.ralvadex.omnidriver.spectrometer.blazer;

import com.ralvadex.omnidriver.features.ByteConversions;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenNetwork;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

/**
* A class for interfacing with a Blazer spectrometer.
*
*/
public class BlazeNetwork extends NextGenNetwork {

    public BlazeNetwork(Socket incomingClient) throws IOException {
        super(incomingClient);
    }

    public int getNumberOfPixels( int channel ) {
        return 2048;
    }

    protected Spectrum formatData( byte[] data, Spectrum spec ) throws IOException {
        boolean protocol = false;

        if ( data[0] == (byte)0x02 )
            protocol = true;
        // In the default header layout the metadata offset is in byte 1, the pixel format in byte
        // 16 and the eight-byte timestamp starts at byte 4. A first byte of 0x02 switches these to
        // bytes 2, 20 and 8, overwriting the values read here.
        int metaOffset = ByteRoutines.makeWord((byte)0x0, data[1]);
        int pixelFormat = ByteRoutines.makeWord( (byte)0x0, data[16]);

        timeStamp= ByteConversions.bytesToLong( data, 4, 8 );

        if ( protocol ) {
            metaOffset = ByteRoutines.makeWord((byte)0x0, data[2]);
            pixelFormat = ByteRoutines.makeWord( (byte)0x0, data[20]);
            timeStamp= ByteConversions.bytesToLong( data, 8, 8 );
        }

        // Create the dark array.
        darkarray = new double[ numberOfDarkCCDPixels ];
        // Raw counts are rescaled so that a reading equal to the autonulling saturation value maps
        // exactly to getMaxIntensity().
        double gain = getMaxIntensity()/autonulling.getSaturationValue();
        spec.setSaturated( false );

        // Only spectra messages from a device reporting 2068 CCD pixels are decoded; anything else
        // returns spec with just its saturation flag cleared and darkarray left all zero.
        if ( message.getMessageType() == 0x100980 ) { // Spectra
            if ( numberOfCCDPixels != 2068 )
                return spec;
            int offset, start, pix;
            byte[] darks;
            switch( pixelFormat ) {
                default:
                    break;
                case 1:
                    darks = new byte[ numberOfDarkCCDPixels * 2 ];
                    for (int indx=0; indx < odc.length; indx++) {
                        start = odc[indx].getStartPixel() * 2;
                        pix = odc[indx].getPixels() * 2;
                        offset = metaOffset + start;
                        checkRange( data, offset, pix );
                        System.arraycopy( data, offset, darks, indx*8, pix );
                    }

                    for ( int i=0; i < darkarray.length; i++ ) {
                        // Each dark value is two bytes with the low byte first, so bytes 0x34,
                        // 0x12 give 0x1234 = 4660.
                        darkarray[i] = ((darks[i*2] & 0xff)) | ((darks[(i*2)+1] & 0xff)<<8);
                    }

                    double[] spectrum = spec.getSpectrum( darkarray );
                    checkRange( data, metaOffset, spectrum.length * 2 );
    
                    for ( int i=0; i < spectrum.length; i++ ) {
                        spectrum[i] = (data[metaOffset+i*2] & 0xff) | ((data[metaOffset+(i*2)+1] & 0xff)<<8);
                        spectrum[i] *= gain;
                        if ( spectrum[i] >= getMaxIntensity() )
                            spec.setSaturated( true );
                    }
                    break;
            }
        }
        return spec;
    }

    private static void checkRange( byte[] buf, int offset, int length ) throws IOException {
        if ( offset < 0 || length < 0 || offset > buf.length - length )
            throw new IOException( "Spectrum data is shorter than expected" );
    }
}
