/*
 * Bundles one spectrometer with its per-channel state: the channel object, a spectral processor, a
 * spectrum buffer, and saturation, timeout and validity flags, each held in an array indexed by
 * channel number. The constructor sizes every array from the spectrometer's channel count. It
 * fills the channel and processor slots only where isChannelEnabled reports the channel present.
 * Callers then read and set flags per channel and fetch buffers that are built on first use. They
 * finish with closeSpectrometer, which destroys the processors before closing the device.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import java.io.IOException;

////////////////////////////////////////////////////
///////// class SpectrometerAssembly
///////////////////////////////////////////////////

/**
 * Encapsulation of all of the spectrometer-level objects associated with a
 * single spectrometer.
 */
public class SpectrometerAssembly
{
    public SpectrometerAssembly( Spectrometer spectrometerObject ) throws IOException
    {
        spectrometer = spectrometerObject;
        channels = new SpectrometerChannel[spectrometer.getNumberOfChannels()];
        spectralProcessors = new SpectralProcessor[spectrometer
                .getNumberOfChannels()];
        isSaturated = new boolean[spectrometer.getNumberOfChannels()];
        isTimeout = new boolean[spectrometer.getNumberOfChannels()];
        spectrumBufferArray = new Spectrum[spectrometer.getNumberOfChannels()];
        isValidSpectrum = new boolean[spectrometer.getNumberOfChannels()];
        int channelIndex = 0;
        // This array is read with the same indexes as the arrays here, so it needs an entry for
        // every enabled index below getNumberOfChannels().
        SpectrometerChannel[] ch = spectrometer.getChannels();
        for( channelIndex = 0; channelIndex < spectrometer
                .getNumberOfChannels(); channelIndex++ )
        {
            // A disabled channel keeps null channel and processor slots, so getChannel and
            // getSpectralProcessor return null for it; flags start false and buffers start null in
            // both branches.
            if( isChannelEnabled( channelIndex ) )
            {
                channels[channelIndex] = ch[channelIndex];
                spectralProcessors[channelIndex] = new SpectralProcessor( ch[channelIndex], false );
                isSaturated[channelIndex] = false;
                isTimeout[channelIndex] = false;
                isValidSpectrum[channelIndex] = false;
                spectrumBufferArray[channelIndex] = null;
            }
            else
            {
                channels[channelIndex] = null;
                spectralProcessors[channelIndex] = null;
                isSaturated[channelIndex] = false;
                isTimeout[channelIndex] = false;
                isValidSpectrum[channelIndex] = false;
                spectrumBufferArray[channelIndex] = null;
            }
        }
    }

    public void closeSpectrometer()
    {
        // An IOException from any call in this block is caught and dropped, so the method returns
        // normally; the loop stops at the failing call.
        try
        {
            int channelIndex = 0;
            for( channelIndex = 0; channelIndex < spectrometer
                    .getNumberOfChannels(); channelIndex++ )
            {
                // Disabled channels have no spectral processor
                if( spectralProcessors[channelIndex] != null )
                {
                    spectralProcessors[channelIndex].destroyProcessor();
                }
            }
            spectrometer.closeSpectrometer();
        }
        catch( IOException e )
        {
        }
    }

    public int getNumberOfChannels()
    {
        return spectrometer.getNumberOfChannels();
    }

    public boolean isChannelEnabled( int channelIndex )
    {
        // Only USBSpectrometer subclasses, NetworkSpectrometer among them, can report channels;
        // for any other type every index, even 0, is disabled.
        if( ! (spectrometer instanceof USBSpectrometer) ) return false;

        // When the MultiChannelProvider feature is present, its answer is final and the model
        // checks below are skipped.
        MultiChannelProvider multiChannelProvider = (MultiChannelProvider) ((USBSpectrometer) spectrometer).getFeatureController( MultiChannelProvider.class  );
        if( multiChannelProvider != null ) return multiChannelProvider.isChannelPresent( channelIndex );

        // Now check a few other things.
        if(    spectrometer instanceof ADC1000USB )
        {
            return ((ADC1000USB) spectrometer).isChannelPresent( channelIndex );
        }
        else if( spectrometer instanceof JazUSB )
        {
            return ((JazUSB) spectrometer).isChannelPresent( channelIndex );
        }
        else if( spectrometer instanceof JazNetwork )
        {
            return ((JazNetwork) spectrometer).isChannelPresent( channelIndex );
        }
        else
        {
            // With no channel information the device is taken as single-channel: index 0 is
            // enabled, and 1 or any other index is not.
            if( channelIndex == 0 ) return true;
            return false;
        }
    }

    public SpectrometerChannel getChannel( int channelIndex )
    {
        return channels[channelIndex];
    }

    public SpectralProcessor getSpectralProcessor( int channelIndex )
    {
        return spectralProcessors[channelIndex];
    }

    public Spectrometer getSpectrometer()
    {
        return spectrometer;
    }

    public Spectrum getSpectrumBuffer( int channelIndex )
    {
        // Built on first request from the spectrometer's pixel and dark-pixel counts, then cached,
        // so repeated calls for a channel return the same object, even for a disabled channel.
        Spectrum spectrum = spectrumBufferArray[channelIndex];
        if( spectrum == null )
        {
            int numberOfPixels = getSpectrometer().getNumberOfPixels();
            int numberOfDarkPixels = getSpectrometer().getNumberOfDarkPixels();
            spectrum = new Spectrum( numberOfPixels, numberOfDarkPixels );
            spectrumBufferArray[channelIndex] = spectrum;
        }
        return spectrum;
    }

    public boolean isSpectrumValid( int channelIndex )
    {
        // False for every channel until a caller marks it with setSpectrumValidity; nothing else
        // in this class changes it.
        return isValidSpectrum[channelIndex];
    }

    public void setSpectrumValidity( int channelIndex, boolean isValid )
    {
        isValidSpectrum[channelIndex] = isValid;
    }

    public void setSaturationState( int channelIndex, boolean saturationFlag )
    {
        isSaturated[channelIndex] = saturationFlag;
    }

    public boolean getSaturationState( int channelIndex )
    {
        return isSaturated[channelIndex];
    }

    public void setTimeoutState( int channelIndex, boolean timeoutFlag )
    {
        isTimeout[channelIndex] = timeoutFlag;
    }

    public boolean getTimeoutState( int channelIndex )
    {
        return isTimeout[channelIndex];
    }

    ////////////////////
    ///// private fields
    private Spectrometer spectrometer;
    /**
     * These are parallel arrays whose length is getNumberOfChannels() taken at construction; an
     * index outside that range makes the accessors throw ArrayIndexOutOfBoundsException.
     */
    private boolean[] isSaturated;
    private boolean[] isTimeout;
    private SpectrometerChannel[] channels;
    private SpectralProcessor[] spectralProcessors;
    private Spectrum[] spectrumBufferArray;
    private boolean[] isValidSpectrum;
}
