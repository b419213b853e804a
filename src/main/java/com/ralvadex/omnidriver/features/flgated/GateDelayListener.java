package com.ralvadex.omnidriver.features.flgated;

/**
 * Told the gate delay that a gated spectrometer was last set to.
 */
public interface GateDelayListener {

    void gateDelayValueChanged(int gateDelay);
}
