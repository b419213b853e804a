package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * The multiple channel feature as its panel uses it: the provider's functions plus the indices of
 * the present channels and the rotator.
 */
public interface MultiChannelGUIProvider extends MultiChannelProvider, GUIProvider {

    /** @return the indices of the present channels, in increasing order */
    public int[] getChannelIndices();

    public boolean isRotatorEnabled();

    public void setRotatorEnabled(boolean enable);
}
