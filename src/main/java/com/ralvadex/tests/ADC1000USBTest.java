/*
 * Exercises an ADC1000USB device in two ways: first through the driver classes (ADC1000USB, its
 * SpectrometerChannel objects and SpectralProcessor), then by sending raw command bytes over USB.
 * The constructor fixes the order: setEndpoints builds the endpoint descriptors the raw methods
 * need, runDriverDependent opens, reads and closes the driver object, and runIndependent opens the
 * device directly. In the raw path, readInfo supplies the channel bitmask, setChannelMux selects a
 * channel, and getSpectrum pairs requestSpectrum with readSpectrum and decodes the bytes in
 * formatData. The numChannels field is written by both run methods and read by setRotatorTrue.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.features.USBImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.OmniSpectrum;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000Channel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;
import com.ralvadex.spectralprocessing.SpectralProcessor;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * 
 * Tests the ADC1000USB
 * both using and not using the API.
 *
 */
public class ADC1000USBTest {
    
    /**
     * Set from the driver's channel count in runDriverDependent and then overwritten by
     * getNumChannels in runIndependent; setRotatorTrue builds its command from whichever value was
     * stored last.
     */
    int numChannels = 0;
    /**
     * Used only by the raw methods; it is created in the constructor before any of them run.
     */
    USBInterface usb;
    /**
     * Stays null if the ADC1000USB constructor throws, which is why the finally block checks it
     * before closing.
     */
    ADC1000USB s;
    
    // endpoints
    public USBEndpointDescriptor dataOutEndPoint = null;
    /**
     * Read by readSpectrum for the 4097-byte spectrum transfer.
     */
    public USBEndpointDescriptor highSpeedInEndPoint1 = null;
    /**
     * Built in setEndpoints like the others, but with address UNUSED_DATA_OUT rather than an IN
     * address.
     */
    public USBEndpointDescriptor highSpeedInEndPoint2 = null;
    /**
     * Read by readInfo for the 17-byte info reply.
     */
    public USBEndpointDescriptor lowSpeedInEndPoint = null;
    
    /**
     * The OUT endpoint addresses stay positive when cast to short. The IN addresses have the top
     * bit set and are cast through byte in setEndpoints, so they sign-extend.
     */
    private static final int DATA_OUT = 0x02;
    private static final int HIGH_SPEED_DATA_IN = 0x82;
    private static final int UNUSED_DATA_OUT = 0x07;
    private static final int LOW_SPEED_DATA_IN = 0x87;
    /**
     * Packet size of the three IN-side descriptors; the DATA_OUT descriptor writes the same value
     * as the literal 0x0040.
     */
    private static final short MAX_PACKET_SIZE = 64;
            
    /**
     * Constructor
     */
    public ADC1000USBTest() throws IOException {
        // Must exist before runIndependent, which opens the device through this object rather than
        // through ADC1000USB.
        usb = new USBImpl(false);
        // Must run before runIndependent, because the raw methods pass these descriptors to bulkIn
        // and bulkOut and would otherwise get null.
        setEndpoints();
        
        // ADC1000USB-dependent: -----------------------------
        runDriverDependent();

        // ADC1000USB-independent: ---------------------------
        runIndependent();
    }
    
    /**
     * Sets up the USB endpoints used by the API-independent methods.
     */
    public void setEndpoints() {
        
        // DATA_OUT endpoint
        dataOutEndPoint = new USBEndpointDescriptor ((byte) 0x07,(byte) 0x05,(short) DATA_OUT,
                (byte) 0x02, (short) 0x0040, (byte) 0x00);
        
        // HIGH_SPEED_DATA_IN endpoint (address sign-extended)
        highSpeedInEndPoint1 = new USBEndpointDescriptor ((byte) 0x07,(byte) 0x05,
                (short) (byte) HIGH_SPEED_DATA_IN, (byte) 0x02, (short) MAX_PACKET_SIZE, (byte) 0x00);
        
        // Unlike the other IN-side descriptors, this address is not cast through byte; 0x07 has no
        // top bit, so the cast would give the same value.
        highSpeedInEndPoint2 = new USBEndpointDescriptor ((byte) 0x07,(byte) 0x05,
                (short) UNUSED_DATA_OUT,(byte) 0x02, (short) MAX_PACKET_SIZE, (byte) 0x00);
                
        // LOW_SPEED_DATA_IN endpoint (address sign-extended)
        lowSpeedInEndPoint = new USBEndpointDescriptor ((byte) 0x07,(byte) 0x05,
            (short) (byte) LOW_SPEED_DATA_IN, (byte) 0x02, (short) MAX_PACKET_SIZE, (byte) 0x00);
    }
    
    /**
     * Shows how to use the ADC1000 Interface to retrive spectral data.
     */  
    public void runDriverDependent() {
        // Every step, including the close in finally, uses the driver object s; the raw USB field
        // is not touched here.
        try {
            // Open ADC1000USB ---------------------------------------------------
            s = new ADC1000USB(0);
            // This count bounds all three read loops below, whether or not a channel is enabled.
            numChannels = s.getNumberOfChannels();
            
            // ENABLE CHANNELS ------------------------------------------------------
            //
            // Now to ADC1000Channel class
            //
            SpectrometerChannel channels[] = new ADC1000Channel[numChannels];
            // Replaces the freshly allocated array, so the loops index the driver's own channel
            // objects, not empty slots.
            channels = s.getChannels();
            
            // Reports the enabled count before channel 1 is turned on below; the same count is
            // printed again a few lines later.
            int numEnabledChannels = s.getNumberOfEnabledChannels();
            System.out.println(s);
            System.out.println("");
            
            // Prints the present/absent state of each channel as the device reports it before
            // anything is changed.
            for (int i=0; i<numChannels; i++)
                System.out.println("Channel "+i+" present? "+s.isChannelPresent(i));
            System.out.println("Number of enabled channels: "+ s.getNumberOfEnabledChannels());
            System.out.println("");
            
            //
            // Enable channel 1
            //
            s.setChannelPresent (1,true);
            
            // One processor slot per channel; slots for channels that are not present stay null.
            SpectralProcessor processors[] = new SpectralProcessor[numChannels];
            
            // RETREIVE SPECTRUM ------------------------------------------
            
            System.out.println("\n\nValues from ADC1000Channel");
            // ADC1000Channel
            for (int i=0; i<numChannels; i++) {
                // Each of the three passes skips channels that are not present, so channel 1
                // (enabled just above) is included whenever numChannels is greater than 1.
                if (!s.isChannelPresent(i))
                    continue;
                System.out.println("\nChannel "+i);
                SpectrometerChannel c = (SpectrometerChannel) channels[i];
                // Sized from the channel's own pixel and dark-pixel counts, so channels with
                // different sizes are handled the same way.
                Spectrum spec = new Spectrum (c.getNumberOfPixels(), c.getNumberOfDarkPixels());
                
                // Uses the Spectrum returned by getSpectrum, not only the one passed in.
                spec = c.getSpectrum(spec);
                double pixs[] = spec.getSpectrum();
                
                // x is declared outside the loop so that, after the loop, it equals pixs.length
                // and can be printed as the pixel count.
                int x=0;
                for (x=0; x<pixs.length;x++) {
                    System.out.print(pixs[x]+" ");
                }
                System.out.println("\nPixels: "+x);
            }
            
            // SPECTRAL PROCESSOR VALUES --------------------------------------
            
            System.out.println("\n\nSpectralProcessor values");
            for (int i=0; i<numChannels; i++) {
                if (!s.isChannelPresent(i))
                    continue;
                System.out.println("\nChannel "+i);
                // This second pass reads through a SpectralProcessor instead of the channel, so
                // the values can be compared with the direct read above.
                SpectrometerChannel c = channels[i];
                processors[i] = new SpectralProcessor(c,false);
                // Set before getSpectrum so the acquisition uses this integration time; each pass
                // builds a new processor and sets it again.
                processors[i].setIntegrationTime(100000);
                
                Spectrum spect = new Spectrum (c.getNumberOfPixels(), c.getNumberOfDarkPixels());
                spect = processors[i].getSpectrum(spect);
                
                double pixels[] = spect.getSpectrum();
                
                int x=0;
                for (x=0; x<pixels.length;x++) {
                    System.out.print(pixels[x]+" ");
                }
                System.out.println("\nPixels: "+x);
            }
            
            // Now to OmniDriver -----------------------------
            
            System.out.println("\n\nOmniDriver values");
            // The third pass makes new processors again and reads an OmniSpectrum, whose pixel
            // values are printed in the same format.
            for (int i=0; i<numChannels; i++) {
                if (!s.isChannelPresent(i))
                    continue;
                System.out.println("\nChannel "+i);
                SpectrometerChannel c = channels[i];
                processors[i] = new SpectralProcessor(c,false);
                processors[i].setIntegrationTime(100000);
                
                OmniSpectrum d = processors[i].getOmniSpectrum();
                
                double spect[] = d.getPixelValues();
                
                int x=0;
                for (x=0; x<spect.length; x++) {
                    System.out.print(spect[x]+" ");
                }
                System.out.println("\nPixels: "+x);
            }
            
        } catch (IOException e) {
            // Only IOException is caught; any other exception still runs the finally block and
            // then leaves the constructor.
            e.printStackTrace();
            System.out.println("An exception occured.");
        } finally {
            // CLOSE ------------------------------------------
            if (s != null) {
                // Close failures are printed rather than thrown, so the "end." message below still
                // appears after a failed close.
                try {
                    s.closeSpectrometer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("end.");
    }

    /**
     * Runs without using the ADC1000USB class, talking to the device
     * directly over USB to retrieve data.
     */
    public void runIndependent() {
        // Talks to the device without the driver classes: open, send the initialize command, read
        // the channel mask, then read one spectrum per enabled channel.
        try {
            
            // BEGINNING SEQUENCE -----------------------------------------------------
            usb.openDevice(9303,4100,0);

            // Sends the 0x01 command before any info or spectrum request.
            initialize();

            // ENABLE CHANNELS -------------------------------------------------------
            numChannels = getNumChannels();
            // The info reply for slot 1 is parsed as a decimal integer whose low 8 bits mark
            // enabled channels; an empty or non-numeric reply makes Integer.parseInt throw
            // NumberFormatException, which the IOException catch does not handle.
            int channelVector = Integer.parseInt(readInfo(0x01));
            
            // RAW NUMBERS ------------------------------------------------------------------
            System.out.println("\n\nRaw values");
            // Walks bits 0 to 7 of the mask directly instead of using numChannels. For example,
            // mask 5 (binary 101) reads channels 0 and 2.
            for (int i = 0; i<8;i++) {
                if (((channelVector >> i) & 1) == 0)
                    continue;
                System.out.println("\nChannel "+i);
                // Selects the channel before requesting its spectrum, so each getSpectrum reads
                // the channel chosen here.
                setChannelMux(i);
                
                double sp[] = getSpectrum();
                
                int x=0;
                for (x=0; x<sp.length; x++) {
                    System.out.print(sp[x]+" ");
                }
                System.out.println("\nPixels: "+x);
            }
            // After the loop the multiplexer is set back to channel 0, whichever channels were
            // read.
            setChannelMux(0);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("\nend.");
    }
            
    /**
     * Should be the first function you should use if you are not using
     * ADC1000 class.
     */
    public void initialize()
            throws IOException {
        // A one-byte command; 0x01 is the initialize command named below.
        byte[] out = new byte[1];
        out[0] = (byte) 0x01;

        // initialize command 0x01
        usb.bulkOut(dataOutEndPoint, out, 1);
    }
    
    /**
     * Returns number of enabled channels, counted from the bits
     * of the channel vector in info slot 1.
     */
    public int getNumChannels() 
            throws IOException {
        
        // Reads slot 1 of the info files again; the same parse rules as in runIndependent apply.
        int channelVector = Integer.parseInt(readInfo(0x01));
        int num = 0;        
        
        // Counts set bits among the low 8 bits only. Example: mask 13 (binary 1101) gives 3, and
        // any bits above bit 7 are ignored.
        for(int i=0;i<8;i++) {
            if (((channelVector >> i) & 1) != 0)
                num++;
        }
        return num;
    }
    
    /**
     * This function is for reading the ADC1000 information files.
     * @params slot Which info file to read.
     */
    public String readInfo(int slot)
            throws IOException {
        // The command is two bytes: 0x05 and the slot number. The reply is a 17-byte buffer filled
        // by one bulk read.
        byte [] out = new byte[2]; byte [] in = new byte[17];
        String strRet = "";
        
        synchronized(out) {
            synchronized(in) {
                
                // WRITE DATA ------------------------------------------------------
                out[0] = 0x05;
                // Only the lowest byte of slot is sent, so slots above 255 are cut down to their
                // low byte.
                out[1]=  ByteRoutines.getLowByte(ByteRoutines.getLowWord(slot));
                usb.bulkOut(dataOutEndPoint, out, 2);
                
                // READ DATA -------------------------------------------------------
                usb.bulkIn(lowSpeedInEndPoint, in, 17);
                // Text starts at byte 2 and ends at the first zero byte or at byte 16, so the
                // result holds at most 15 characters and is empty when byte 2 is zero.
                for (int i=2; (i <17)&&(in[i] != 0); i++) {
                    // Each byte is cast straight to char, so bytes at or above 0x80 sign-extend to
                    // high char values instead of being decoded as text.
                    strRet = strRet + (char) in[i];
                }
            }
        }
        // Returns an empty string, not null, when the reply holds no text.
        return (strRet); 
    }
    
    /**
     * Sets the Rotator by binary value (1=true; 0=false)
     */
    public void setRotatorTrue() 
            throws IOException {

        // Command 0x0B followed by two bytes taken from a 16-bit value.
        byte [] out = new byte[3];

        // Init
        int bitVector = (1 << 8);
        // Bit 8 is set, and numChannels minus one fills the low bits. Example: numChannels 2 gives
        // 256 | 1 = 257. With numChannels 0 the OR uses -1, which sets every bit.
        bitVector           |=  (numChannels - 1);

        synchronized(out) {
            
            // WRITE DATA ---------------------------------------------
            out[0] = 0x0B; // general hardware command flag
            // out[1] gets the lower byte and out[2] the upper byte of the low 16 bits; for 257
            // both are 1.
            out[1]=  ByteRoutines.getLowByte(ByteRoutines.getLowWord(bitVector));
            out[2]=  ByteRoutines.getHighByte(ByteRoutines.getLowWord(bitVector));

            usb.bulkOut(dataOutEndPoint, out, 3);
        }
    }

    /**
     * Changes the current channel
     * @param channel The channel to change to.
     */
    public void setChannelMux(int channel)
            throws IOException {
        
        // Uses the same 0x0B command layout as setRotatorTrue, but sends the channel number
        // without bit 8.
        byte [] out = new byte[3];

        // Init
        int bitVector = channel;

        synchronized (out) {

            // WRITE -----------------------------------------------------------------------------
            out[0] = 0x0B; // general hardware command flag
            // The channel is sent as two bytes in the same low-then-high order as in
            // setRotatorTrue.
            out[1]=  ByteRoutines.getLowByte(ByteRoutines.getLowWord(bitVector));
            out[2]=  ByteRoutines.getHighByte(ByteRoutines.getLowWord(bitVector));
            
            usb.bulkOut(dataOutEndPoint, out, 3);
        }
    }
        
    /**
     * requestSpectrum must run before readSpectrum, because the bulk read collects the data that
     * the 0x09 command asks for.
     */
    public double[] getSpectrum()
            throws IOException {

        // Spectrum is 2048 as 16-bit integers.
        // This variant preformatted the return.

        requestSpectrum();
        // formatData expects the full 4097-byte buffer from readSpectrum; it reads indexes up to
        // 4095.
        return formatData(readSpectrum());
    }
    
    /**
     * Reads the raw spectrum data after requestSpectrum.
     */
    protected byte[] readSpectrum()
                throws IOException {
            // raw packet data

            byte rawData[] = new byte[4097];

            // READ DATA -------------------------------------------------------------------------
            synchronized(rawData) {
                // One bulk read into a 4097-byte buffer, which formatData then decodes into 2048
                // pixels.
                usb.bulkIn(highSpeedInEndPoint1, rawData, 4097);
            }
            return rawData;
    }
    
    /**
     * Requests a single spectrum.
     */
    protected void requestSpectrum()
                throws IOException {
            //
            // Request a single spectrum
            byte [] out = new byte[1]; 

            // WRITE -----------------------------------------------------------------------------
            synchronized(out) {
                // Every call requests exactly one spectrum, so each getSpectrum call sends its own
                // request.
                out[0] = 0x09; // To request a single spectrum
                usb.bulkOut(dataOutEndPoint, out, 1);
            }
     }
    
    /**
     * Formats the packets
     */
     protected double[] formatData(byte[] data) {
         // 2048 pixels decoded from bytes that come in packets of 64.
         double[] spectrum = new double[2048];
         // The data alternate in 64-byte packets: a packet of low bytes, then a packet of high
         // bytes for the same 64 pixels.
         int LSBPacket, MSBPacket;
         byte zero = (byte) 0x00;

         for (int i = 0; i < spectrum.length; i++) {
            
            // The block number is i / 64. Pixel i in block k has its low byte at 64k + i and its
            // high byte 64 bytes later.
            LSBPacket =  i >> 6;         // incrementing every 64 pixels
            MSBPacket = LSBPacket + 1;   // LSB packet comes first
            // Example: for i = 64 (block 1) the low byte is at 128 and the high byte at 192. For i
            // = 2047 the high byte is at 4095, the last index used.
            byte LSB = data [(LSBPacket << 6) + i];
            byte MSB = data [(MSBPacket << 6) + i];
            int pixel;
 
            // The two upper bytes are passed as zero, so each pixel value is built only from this
            // high/low pair and cannot come out negative.
            pixel = ByteRoutines.makeDWord(zero, zero, MSB, LSB);
            spectrum [i] = (double) pixel;
         }

        return spectrum;
     }
     
    // main ---------------------------------------
    
    public static void main (String args[])
            throws IOException {
        // The constructor does the whole run, so main just constructs one instance.
        new ADC1000USBTest();
    }
    
    /**
     * Lists methods by name with JVM type descriptors; for example, readInfo,(I)Ljava/lang/String;
     * means readInfo takes an int and returns a String.
     */
    private static String __extern__ =
        "__extern__\n" +
        "<init>,()V\n" +
        "setEndpoints,()V\n" +
        "runDriverDependent,()V\n"+
        "runIndependent,()V\n" +
        
        "initialize,()V\n"+
        "getNumChannels,()I\n" +
        "readInfo,(I)Ljava/lang/String;\n"+
        "setRotatorTrue,()V\n" +
        "setChannelMux,(I)V\n" +
        "getSpectrum,()[D\n" +
        "main,([Ljava/lang/String;)V\n";
}
