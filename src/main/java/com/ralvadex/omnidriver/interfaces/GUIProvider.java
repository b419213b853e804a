package com.ralvadex.omnidriver.interfaces;

/**
 * A feature that names the GUI panel classes which present it.
 */
public interface GUIProvider {

    /** @return the fully qualified class names of the feature's panels */
    String[] getFeatureGUIClassnames();
}
