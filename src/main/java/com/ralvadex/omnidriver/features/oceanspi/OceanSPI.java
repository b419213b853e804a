package com.ralvadex.omnidriver.features.oceanspi;

/**
 * Marks a spectrometer that can be driven over its SPI port with the binary protocol. Callers
 * only ask whether a spectrometer has it.
 */
public interface OceanSPI
{
}
