package com.ralvadex.omnidriver.interfaces;

/**
 * An object that hands out the features it provides.
 */
public interface FeatureProvider {

    GUIProvider[] getGUIFeatures();
}
