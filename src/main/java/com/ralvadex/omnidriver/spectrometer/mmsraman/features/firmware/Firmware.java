package com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;

import java.io.File;
import java.io.IOException;

/**
 * Firmware of an MMS Raman spectrometer: uploads of the FX2 (USB), DSP and FPGA images, and the
 * version of each part.
 */
public interface Firmware {

    void updateFX2(File file, long size) throws IOException;

    void updateDSP(File file, long size) throws IOException;

    void updateFPGA(File file, long size) throws IOException;

    /** @return the versions of the DSP, FPGA and USB parts, one a line */
    String getFirmwareVersion() throws IOException;

    void setDSPFirmwareVersion(String dsp);

    String getDSPFirmwareVersion();

    void setFPGAFirmwareVersion(String fpga);

    String getFPGAFirmwareVersion();

    void setUSBFirmwareVersion(String usb);

    String getUSBFirmwareVersion();

    MMSRaman getSpectrometer();
}
