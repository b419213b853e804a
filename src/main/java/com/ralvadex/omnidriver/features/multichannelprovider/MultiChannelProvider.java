package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * Multiple channel functions of a spectrometer: which channels are present and enabled, the
 * channel multiplexer, the deep well and interpolation modes, and listeners told when a channel
 * is added or removed.
 */
public interface MultiChannelProvider {

    public int getNumberOfChannels();

    public int getNumberOfEnabledChannels();

    public boolean[] getChannelsPresent();

    public boolean isChannelPresent(int index);

    public void setChannels(SpectrometerChannel[] channels);

    /** Selects the channel whose spectra are read next. */
    public void setChannelMux(int index) throws IOException;

    public void setChannelStatus(int index, boolean status);

    public void setChannelPresent(int index, boolean present) throws IOException;

    public void setDeepWellStatus(boolean present) throws IOException;

    public boolean isDeepWell();

    public boolean isInterpolationEnabled();

    public void setInterpolationEnabled(boolean enable);

    public void addChannelListener(MultiChannelListener listener);

    public void removeChannelListener(MultiChannelListener listener);
}
