package com.ralvadex.omnidriver.spectrometer.nir;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_NIR;
import com.ralvadex.omnidriver.features.highgainmode.HighGainMode;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeGUIProvider;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImplNonFPGA;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Base of the NIR256 and NIR512: an InGaAs detector without an FPGA. Commands go out on
 * endpoint 0x02 and replies come in on 0x87; spectra come in on 0x82.
 */
public abstract class NIR extends USBSpectrometer implements HighGainMode {

    protected HighGainModeGUIProvider highGainMode;

    public NIR() throws IOException {
        super(false);
    }

    /** Endpoints of the NIR models: commands out on 0x02, replies in on 0x87, spectra in on 0x82. */
    public void setEndpoints() {
        dataOutEndPoint = nirEndpoint(0x02);
        lowSpeedInEndPoint = nirEndpoint(0x87);
        highSpeedInEndPoint1 = nirEndpoint(0x82);
        highSpeedInEndPoint2 = highSpeedInEndPoint1;
        highSpeedInEndPoint = highSpeedInEndPoint1;
    }

    /** @return a bulk endpoint descriptor with 64-byte packets */
    private static USBEndpointDescriptor nirEndpoint(int address) {
        return new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, (short) address,
                (byte) 0x02, (short) 64, (byte) 0x00);
    }

    /** Creates the features of the NIR models. */
    protected void initFeatures(USBInterface usb) throws IOException {
        highGainMode = new HighGainModeImpl(usb, this);
        featureMap.put(HighGainModeImpl.class, (HighGainModeImpl) highGainMode);
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl_NIR(usb));
        featureMap.put(SPIBusImpl.class, new SPIBusImplNonFPGA(usb));
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
    }

    public void setHighGain(boolean highGain) throws IOException {
        highGainMode.setHighGain(highGain);
    }

    public void setHighGainDefault(boolean highGain) throws IOException {
        highGainMode.setHighGainDefault(highGain);
    }

    public boolean getHighGainDefault() throws IOException {
        return highGainMode.getHighGainDefault();
    }

    public boolean hasHighGainDefault() {
        return highGainMode.hasHighGainDefault();
    }
}
