package com.ralvadex.omnidriver.features.flgated;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

import java.io.IOException;

/**
 * Gate delay of a gated fluorescence spectrometer, with its GUI panel.
 */
public interface FlGatedGUIProvider extends GUIProvider {

    void setGateFrequency(int freq) throws IOException;

    int getGateFrequency();

    int getGateMinimum();

    int getGateMaximum();

    int getGateIncrement();

    void addGateDelayListener(GateDelayListener listener);

    void removeGateDelayListener(GateDelayListener listener);
}
