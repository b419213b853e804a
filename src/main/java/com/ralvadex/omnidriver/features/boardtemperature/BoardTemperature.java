package com.ralvadex.omnidriver.features.boardtemperature;

import java.io.IOException;

/**
 * The temperature of a spectrometer's circuit board.
 */
public interface BoardTemperature {

    double getBoardTemperatureCelsius() throws IOException;
}
