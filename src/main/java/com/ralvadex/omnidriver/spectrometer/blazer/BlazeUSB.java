/*
 * Opens a Blazer spectrometer over USB and decodes the spectra it sends into Spectrum objects.
 * Both constructors set the endpoints before opening anything: the no-argument one opens the next
 * unclaimed device, and the other opens a given index through openSpectrometer. openSpectrometer
 * opens the device, runs selfDescribe, builds a single channel and the configuration, then
 * initialises features and finishes construction. formatData uses the same header and pixel
 * decoding as the network class in this package.
 */
package com.ralvadex.omnidriver.spectrometer.blazer;

import com.ralvadex.omnidriver.features.ByteConversions;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenConfiguration;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenUSB;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BlazeUSB extends NextGenUSB {

    /**
     * Opens the next unclaimed device; failures are passed to the caller as an IOException.
     */
    public BlazeUSB() throws IOException {
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        }
        catch (Exception ex) {
            // Every exception, an IOException included, is wrapped, so callers get the original
            // only as the cause.
            throw new IOException( ex.getMessage(), ex );
        }
    }

    public BlazeUSB( int deviceIndex ) throws IOException {
        setEndpoints();
        openSpectrometer( deviceIndex );
    }

    /**
     * @return A scoreboard that has the spectrometers of this type open with usage flags.
     */
    protected Spectrometer[] getScoreboard() {
        // Returns the static 64-slot array declared below, shared by every BlazeUSB instance.
        return scoreboard;
    }

    public int getNumberOfPixels( int channel ) {
        return 2048;
    }


    public void openSpectrometer( int deviceIndex ) throws IOException {
        productID = 8195;
        usb.openDevice( vendorID, productID, deviceIndex );
        this.deviceIndex = deviceIndex;

        selfDescribe();
        channelIndex = 0;
        numChannels = 1;

        channels = new SpectrometerChannel[ 1 ];
        channels[channelIndex] = new SpectrometerChannel( this, new Coefficients(), channelIndex );

        configuration = new NextGenConfiguration( this );


        // Features are initialised only after the channel and configuration exist, and
        // finishConstruction runs last.
        initFeatures( usb );

        finishConstruction();
    }

    protected Spectrum formatData( byte[] ret, Spectrum spec ) throws IOException {
        boolean protocol = false;

        if ( ret[0] == (byte)0x02 )
            protocol = true;
        int metaOffset = ByteRoutines.makeWord((byte)0x0, ret[1]);
        int pixelFormat = ByteRoutines.makeWord( (byte)0x0, ret[16]);
        // Header bytes are indexed directly, before any checkRange call, so ret must hold at least
        // 17 bytes, or 21 when byte 0 is 0x02. A shorter array fails with
        // ArrayIndexOutOfBoundsException instead of the IOException.
        timeStamp= ByteConversions.bytesToLong( ret, 4, 8 );

        if ( protocol ) {
            metaOffset = ByteRoutines.makeWord((byte)0x0, ret[2]);
            pixelFormat = ByteRoutines.makeWord( (byte)0x0, ret[20]);
            timeStamp= ByteConversions.bytesToLong( ret, 8, 8 );
        }

        // Create the dark array.
        darkarray = new double[ numberOfDarkCCDPixels ];
        double gain = getMaxIntensity()/autonulling.getSaturationValue();
        // Cleared on every call so that a flag from an earlier call on the same Spectrum is not
        // kept.
        spec.setSaturated( false );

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
                        checkRange( ret, offset, pix );
                        System.arraycopy( ret, offset, darks, indx*8, pix );
                    }

                    for ( int i=0; i < darkarray.length; i++ ) {
                        darkarray[i] = ((darks[i*2] & 0xff)) | ((darks[(i*2)+1] & 0xff)<<8);
                    }

                    double[] spectrum = spec.getSpectrum( darkarray );
                    checkRange( ret, metaOffset, spectrum.length * 2 );
    
                    for ( int i=0; i < spectrum.length; i++ ) {
                        // Spectrum pixels start at metaOffset, two bytes each with the low byte
                        // first. Their count is the length of the array that spec.getSpectrum
                        // returns.
                        spectrum[i] = (ret[metaOffset+i*2] & 0xff) | ((ret[metaOffset+(i*2)+1] & 0xff)<<8);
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
        // Comparing offset with buf.length - length avoids the int overflow that offset + length
        // could cause, and length is already known to be non-negative. A 100-byte buffer with
        // offset 90 and length 20 fails because 90 > 80.
        if ( offset < 0 || length < 0 || offset > buf.length - length )
            throw new IOException( "Spectrum data is shorter than expected" );
    }

    static Spectrometer[] scoreboard = new Spectrometer[64];

}
