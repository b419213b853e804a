package com.ralvadex.omnidriver.spectrometer.usb2kp;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA_32bit;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl_NIRQuest;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

/**
 * Base of the USB2000+ family (USB2000+, Torus, Flame-NIR): a 2048-pixel detector read as
 * 16-bit little-endian counts followed by one sync byte, integration time in microseconds.
 */
public abstract class USB2kp extends USBSpectrometer {

    public USB2kp() throws IOException {
        super(false);
    }

    /**
     * Sets the family's acquisition limits and claims the index; the model opens the device.
     */
    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        super.openSpectrometer(index);
    }

    /**
     * Creates the features of the family: FPGA strobes, trigger and delay, versions, board
     * temperature, I2C and SPI buses, calibrations, and the high gain mode of the NIR variant.
     */
    protected void initFeatures(USBInterface usb) throws IOException {
        featureMap.put(HardwareTriggerImpl.class, new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1), new ExternalTriggerMode(2),
            new ExternalTriggerMode(3) }));
        featureMap.put(ExternalTriggerDelayImpl.class, new ExternalTriggerDelayImpl(usb));
        featureMap.put(ContinuousStrobeImpl.class, new ContinuousStrobeImpl_FPGA_32bit(usb));
        featureMap.put(SingleStrobeImpl.class, new SingleStrobeImpl(usb));
        featureMap.put(AdvancedVersionImpl.class, new AdvancedVersionImpl(usb));
        featureMap.put(BoardTemperatureImpl.class, new BoardTemperatureImpl(usb));
        featureMap.put(I2CBusImpl.class, new I2CBusImplFPGA(usb));
        featureMap.put(SPIBusImpl.class, new SPIBusImpl(usb));
        featureMap.put(WavelengthCalibrationImpl.class, new WavelengthCalibrationImpl(usb, this));
        featureMap.put(NonlinearityCorrectionImpl.class, new NonlinearityCorrectionImpl(usb, this));
        if (getNIRFeature()) {
            featureMap.put(HighGainModeImpl.class, new HighGainModeImpl_NIRQuest(usb, this));
        }
    }

    /** @return true when the model is the NIR variant of the family */
    protected abstract boolean getNIRFeature();

    /** Sizes the spectrum transfer from the final pixel count, then reads the coefficients. */
    protected void finishConstruction() throws IOException {
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        super.finishConstruction();
    }
}
