package com.ralvadex.omnidriver.features.lightsource;

import java.io.IOException;

/**
 * Light sources built into a spectrometer, grouped in modules; each source can be switched and
 * dimmed. Intensity runs from 0.0 (off) to 1.0 (full).
 */
public interface LightSource {

    int getLightSourceModuleCount() throws IOException;

    int getLightSourceCount(int moduleIndex) throws IOException;

    void setLightSourceEnable(int moduleIndex, int lampIndex, boolean enable) throws IOException;

    boolean getLightSourceEnable(int moduleIndex, int lampIndex) throws IOException;

    void setLightSourceIntensity(int moduleIndex, int lampIndex, double intensity) throws IOException;

    double getLightSourceIntensity(int moduleIndex, int lampIndex) throws IOException;
}
