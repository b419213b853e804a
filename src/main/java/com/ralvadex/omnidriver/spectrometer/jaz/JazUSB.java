/*
 * Drives a USB spectrometer stack whose channels are reached through a channel multiplexer.
 * Opening the device sets fixed acquisition limits, probes firmware versions and attached modules,
 * builds one SpectrometerChannel and one Configuration per channel, and registers feature objects
 * in featureMap. Which features exist depends on what the probe found: a minimum spectrometer FPGA
 * version of 147 enables four trigger modes and trigger delay, a DPU FPGA version of 133 enables
 * GPIO, strobes and internal trigger, and an Indy module enables the Indy feature. Most public
 * methods forward to one of these feature objects, and the auto-null methods act on whichever
 * channel setChannelMux last selected. Methods that send a command and read a reply lock the
 * shared out buffer before the in buffer.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_Jaz;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_Jaz;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_Jaz;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_Jaz;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.indy.Indy;
import com.ralvadex.omnidriver.features.indy.IndyCurrentSample;
import com.ralvadex.omnidriver.features.indy.IndyGUIProvider;
import com.ralvadex.omnidriver.features.indy.IndyImpl;
import com.ralvadex.omnidriver.features.indy.IndyVoltageSample;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTriggerGUIProvider;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTriggerImpl_Jaz;
import com.ralvadex.omnidriver.features.internaltrigger.TriggerSource;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelGUIProvider;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl_JazUSB;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelListener;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_Jaz;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceGUIProvider;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_JAZ;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBEndpointDevice;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

/**
 * The long interface list is served mostly by delegation: each interface's methods forward to a
 * feature object built in initFeatures. A feature object can be null when the probe did not enable
 * it, so calling its methods then ends in a NullPointerException unless the method guards for it,
 * as most of the Indy getters do.
 */
public class JazUSB extends USBSpectrometer
        implements AutoNull, ExternalTriggerDelay, GPIO,
        HardwareTrigger, MultiChannelProvider, NonlinearityCorrectionProvider,
        WavelengthCalibrationProvider, SingleStrobe, ContinuousStrobe,
        InternalTrigger, StrayLightCorrection, USBEndpointDevice, Indy, UV_VIS_LightSourceJAZCompatible {

    /**
     * Shared by every JazUSB instance because it is static; its 64 slots are handed to the base
     * class only through getScoreboard.
     */
    static Spectrometer scoreboard[] = new Spectrometer[64];

    /**
     * Built in every case by initFeatures, so the trigger-mode methods can always reach it after
     * openSpectrometer; only the list of modes it offers depends on the firmware version.
     */
    private HardwareTriggerImpl hardwareTrigger;
    /**
     * Stays null unless the lowest spectrometer FPGA version found in the stack is at least 147.
     */
    private ExternalTriggerDelayGUIProvider triggerDelay;
    /**
     * Stays null, together with singleStrobe, continuousStrobe and internalTrigger, when the DPU
     * FPGA version is below 133.
     */
    private GPIOGUIProvider gpio;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private WavelengthCalibrationGUIProvider wavelength;
    private StrayLightCorrectionGUIProvider straylight;
    /**
     * Holds one auto-null object per channel, indexed by channel number; the auto-null methods
     * below pick the entry given by lastSelectedChannel.
     */
    private AutoNullGUIProvider autonullingConfiguration[];
    private MultiChannelGUIProvider multiChannel;
    private UV_VIS_LightSourceGUIProvider uv_vis_lampModule;
    private SingleStrobeGUIProvider singleStrobe;
    private ContinuousStrobeGUIProvider continuousStrobe;
    private InternalTriggerGUIProvider internalTrigger;
    private IndyGUIProvider indy = null;

    /**
     * Filled in openSpectrometer with one entry per channel, built while that channel is selected
     * on the multiplexer; it stays null until then.
     */
    private Configuration configurations[] = null;
    /**
     * Only a cache of the last value returned by getNumberOfEnabledChannels; nothing else in this
     * class reads it.
     */
    private int numberOfEnabledChannels;
    /**
     * Updated by setChannelMux after the multiplexer switch succeeds. formatData and the auto-null
     * methods use it to choose the per-channel saturation and dark settings.
     */
    private int lastSelectedChannel = 0;
    /**
     * Read from info slot 0xb0 in probeJazStack; it stays 0 if that read fails, which disables
     * GPIO, strobes and internal trigger.
     */
    private int DPUFPGAVersion = 0;
    /**
     * The lowest non-zero spectrometer module version seen by probeJazStack, or 0 when no
     * spectrometer module answered; compared against 147 in initFeatures, getGUIFeatures and
     * probeJazStack.
     */
    private int minimumSpecFPGAVersion = 0;
    /**
     * Set only by probeJazStack when a module whose first byte is 0x71 appears in the stack; it
     * decides whether the indy feature object is built.
     */
    private boolean hasIndy = false;

    /**
     * Endpoint addresses passed to setEndpoints. The fourth descriptor is built from
     * UNUSED_DATA_OUT even though it is stored as highSpeedInEndPoint2.
     */
    private static final short DATA_OUT = 1;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short UNUSED_DATA_OUT = 8;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;

    /**
     * Opens the first spectrometer that is not already claimed. setEndpoints must run first
     * because opening sends commands over these endpoints.
     */
    public JazUSB() throws IOException {
        super(false);

        try {
            setEndpoints();
            openNextUnclaimedUSB();

        } catch (Exception e) {
            // Any exception from setup, checked or not, is rewrapped as an IOException that keeps
            // the message and carries the original as its cause.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Opens the device at the given index. Unlike the no-argument constructor, exceptions from
     * openSpectrometer propagate unchanged.
     */
    public JazUSB(int device) throws IOException {
        super(false);

        setEndpoints();
        openSpectrometer(device);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#getScoreboard()
     */
    protected Spectrometer[] getScoreboard() {
        // Returns the static array, so every instance sees the same 64 slots.
        return scoreboard;
    }

    /**
     * Builds the four descriptors that getEndpoint and the command methods use; they differ only
     * in their address argument and all use a 512-byte packet size.
     */
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, DATA_OUT, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);

        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, HIGH_SPEED_DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);

        highSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, UNUSED_DATA_OUT, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);

        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 0x05, LOW_SPEED_DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);

    }

    /**
     * Maps the indices 0 to 3 to data out, first high-speed in, second high-speed in and low-speed
     * in; any other index throws IllegalArgumentException.
     */
    public USBEndpointDescriptor getEndpoint(int endPoint) throws IllegalArgumentException {
        switch (endPoint) {
            case 0:
                return dataOutEndPoint;
            case 1:
                return highSpeedInEndPoint1;
            case 2:
                return highSpeedInEndPoint2;
            case 3:
                return lowSpeedInEndPoint;

            default:
                throw new IllegalArgumentException("End Point number invalid.");
        }
    }

    public USBEndpointDescriptor getDataOutEndPoint() {
        return dataOutEndPoint;
    }

    public USBEndpointDescriptor getLowSpeedInEndPoint() {
        return lowSpeedInEndPoint;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvadex.omnidriver.spectrometer.USBSpectrometer#openSpectrometer(int)
     */
    public void openSpectrometer(int devIndex) throws IOException {
        // Integration times appear to be in microseconds with a 1000-step, giving a default range
        // of 3000 to 65535000. probeJazStack, which runs later, can lower the minimum to 1000, so
        // these assignments must stay ahead of initFeatures or they would overwrite that change.
        integrationTimeMinimum = 3000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 24;
        maxIntensity = 65535;
        // Each pixel takes two bytes, so a 2048-pixel readout fills 4096 bytes; rawData is sized
        // to match what formatData reads.
        pipeSize = 2 * numberOfCCDPixels;
        rawData = new byte[pipeSize];
        benchSlot = 0x0f;
        spectrometerConfigSlot = 0x10;
        productID = 0x2000;
        stabilityScan = false;

        // The device must be open before any command below, and every later step talks to it,
        // starting with the firmware query.
        usb.openDevice(vendorID, productID, devIndex);
        deviceIndex = devIndex;

        getFirmwareVersion();

        // The multiplexer provider is created before the channel array because it supplies the
        // channel count used to size that array.
        multiChannel = new MultiChannelImpl_JazUSB(usb, this);
        setChannelMux(0);
        channels = new SpectrometerChannel[multiChannel.getNumberOfChannels()];
        for (int i = 0; i < channels.length; i++) {
            // Goes through this class's setChannelMux so lastSelectedChannel follows the loop;
            // getInfo(0) then reads the serial number of the channel that is now selected. After
            // the loop the last channel is left selected.
            setChannelMux(i);
            String serialNumber = getInfo(0);
            channels[i] = new SpectrometerChannelJaz(this, new Coefficients(), serialNumber, i);
        }
        numChannels = channels.length;

        logger.fine("Jaz has been opened at index " + devIndex);

        // Must run after the channels exist, because the auto-null setup loops over
        // channels.length and sizes its array from getNumberOfChannels.
        initFeatures(usb);

        finishConstruction();

        // Each Configuration is built while its channel is selected. This loop calls the provider
        // directly, so lastSelectedChannel keeps the value left by the serial-number loop, which
        // is the same last index.
        configurations = new Configuration[channels.length];
        for (int i = 0; i < channels.length; i++) {
            multiChannel.setChannelMux(i);
            configurations[i] = new Configuration(this);
        }
        // The inherited single configuration points at channel 0's entry, while the multiplexer
        // itself stays on the last channel.
        configuration = configurations[0];
        // Coefficients are loaded per channel only after features are registered and
        // configurations exist.
        for (int i = 0; i < channels.length; i++) {
            channels[i].getCoefficientsFromSpectrometer();
        }
    }

    /**
     * Builds and registers the feature objects, keyed in featureMap by implementation class. The
     * probe has to come first because every optional feature below is decided by the versions and
     * flags it sets.
     */
    private void initFeatures(USBInterface usb) throws IOException {
        probeJazStack();

        // With a minimum spectrometer FPGA version of 147 or more, four external trigger modes (0
        // to 3) and the trigger-delay feature are offered. Example: modules at versions 150 and
        // 146 give a minimum of 146, so only mode 0 is offered and triggerDelay stays null.
        if (minimumSpecFPGAVersion >= 147) {
            hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[]{
                        new ExternalTriggerMode(0),
                        new ExternalTriggerMode(1),
                        new ExternalTriggerMode(2),
                        new ExternalTriggerMode(3)});

            featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
            triggerDelay = new ExternalTriggerDelayImpl_Jaz.USB(usb);
            featureMap.put(ExternalTriggerDelayImpl_Jaz.class, (ExternalTriggerDelayImpl_Jaz) triggerDelay);
        } else {
            // Older or absent spectrometer firmware still gets a hardware-trigger object, but it
            // offers only mode 0.
            hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[]{
                        new ExternalTriggerMode(0)
                    });


            featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        }

        // Uses the same threshold as getGUIFeatures, so these four features are either all built
        // and listed there, or none are.
        if (DPUFPGAVersion >= 133) {
            gpio = new GPIOImpl_Jaz.USB(usb);
            featureMap.put(GPIOImpl_Jaz.class, (GPIOImpl_Jaz) gpio);

            internalTrigger = new InternalTriggerImpl_Jaz.USB(usb);
            featureMap.put(InternalTriggerImpl_Jaz.class, (InternalTriggerImpl_Jaz) internalTrigger);

            singleStrobe = new SingleStrobeImpl_Jaz.USB(usb);
            featureMap.put(SingleStrobeImpl_Jaz.class, (SingleStrobeImpl_Jaz) singleStrobe);

            continuousStrobe = new ContinuousStrobeImpl_Jaz.USB(usb);
            featureMap.put(ContinuousStrobeImpl_Jaz.class, (ContinuousStrobeImpl_Jaz) continuousStrobe);
        }

        // Nonlinearity, wavelength, stray light, the auto-null entries and the lamp module are
        // built whatever versions the probe found.
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);
        straylight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, (StrayLightCorrectionImpl) straylight);

        // Sized from the multiplexer's channel count but filled up to channels.length; the two
        // match because the channel array was sized from that same count in openSpectrometer.
        autonullingConfiguration = new AutoNullImpl_Jaz[getNumberOfChannels()];
        for (int i = 0; i < channels.length; i++) {
            autonullingConfiguration[i] = new AutoNullImpl_Jaz(usb, i);
            // Each channel's auto-null object records its settings as soon as it is created.
            autonullingConfiguration[i].recordSettings();
        }

        uv_vis_lampModule = new UV_VIS_LightSourceImpl_JAZ(usb, this);
        featureMap.put(UV_VIS_LightSourceImpl_JAZ.class, uv_vis_lampModule);

        // hasIndy is false unless probeJazStack saw an Indy module, so indy stays null otherwise.
        if (true == hasIndy) {
            indy = new IndyImpl.USB(usb);
            featureMap.put(IndyImpl.class, (IndyImpl) indy);
        }
    }

    /**
     * Reads the stack description: the DPU FPGA version, then a module count, then one info slot
     * per module starting at 0xc1. An IOException anywhere stops the probe and leaves every field
     * it had not yet set at its default, which turns off the features that depend on it.
     */
    private void probeJazStack() {
        try {
            byte[] fpgaVersionBytes = getJazInfoBytes(0xb0);
            // Only the first two returned bytes form the version, passed as the low-order
            // arguments with the two upper bytes set to zero.
            DPUFPGAVersion = ByteRoutines.makeDWord((byte) 0, (byte) 0, fpgaVersionBytes[0], fpgaVersionBytes[1]);

            int minSpecVersion = 0;

            // The count byte is signed, so a value of 0x80 or above reads as negative and no
            // modules are examined.
            byte[] countBytes = getJazInfoBytes(0xc0);
            int numberModules = (int) countBytes[0];
            // At most 15 modules are read, so the slots used run from 0xc1 up to 0xcf whatever the
            // count says.
            for (int i = 0; i < numberModules && i < 15; i++) {
                byte[] moduleBytes = getJazInfoBytes(0xc1 + i);
                // The first byte identifies the module type: 0xb0 spectrometer, 0x71 Indy
                if (moduleBytes[0] == (byte) 0xb0) {
                    int version = ByteRoutines.makeDWord((byte) 0, (byte) 0, moduleBytes[2], moduleBytes[3]);
                    // The zero test makes the first spectrometer version seen replace the starting
                    // 0; after that only smaller versions replace it. Example: versions 150 then
                    // 140 give 140. A module reporting 0 resets the minimum, and the next
                    // spectrometer module then replaces it.
                    if (version < minSpecVersion || minSpecVersion == 0) {
                        minSpecVersion = version;
                    }
                } else if (moduleBytes[0] == (byte) 0x71) {
                    hasIndy = true;
                }
            }

            // Stays 0 when no spectrometer module is found, which gives the single-mode trigger
            // and no trigger delay.
            minimumSpecFPGAVersion = minSpecVersion;

            // Lowers the integration-time minimum from 3000 to 1000 for newer spectrometer
            // firmware; this only sticks because openSpectrometer sets its defaults before calling
            // initFeatures.
            if (minimumSpecFPGAVersion >= 147) {
                integrationTimeMinimum = 1000;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the two-byte request {0xc6, slot} and returns bytes 2 to 16 of the 17-byte reply as a
     * new 15-byte array, so callers never see the first two reply bytes.
     */
    public byte[] getJazInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[15];
        // The shared command and reply buffers are locked out first, then in, the same order
        // getSerialNumber uses, so a reply cannot be overwritten by another thread's command
        // between the write and the read.
        synchronized (out) {
            synchronized (in) {
                out[0] = (byte) 0xc6;
                out[1] = (byte) slot;
                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, 17);
                for (int i = 0; i < 15; i++) {
                    retval[i] = in[i + 2];
                }
            }
        }


        return retval;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#getGUIFeatures()
     */
    public GUIProvider[] getGUIFeatures() {
        // Builds the list that is shown to users in a fixed order: calibration features, one
        // auto-null entry per channel, the multiplexer, and then the optional features, whose
        // conditions repeat the thresholds used in initFeatures so that no null feature is added.
        // hardwareTrigger and the lamp module are in featureMap but are not part of this list.
        Vector features = new Vector();
        features.add(wavelength);
        features.add(straylight);
        features.add(nonlinearity);
        for (int i = 0; i < autonullingConfiguration.length; i++) {
            features.add(autonullingConfiguration[i]);
        }
        features.add(multiChannel);

        if (DPUFPGAVersion >= 133) {
            features.add(gpio);
            features.add(singleStrobe);
            features.add(continuousStrobe);
            features.add(internalTrigger);
        }

        if (minimumSpecFPGAVersion >= 147) {
            features.add(triggerDelay);
        }

        // Checks both the flag and the object, so a missing Indy object never reaches the list.
        if (true == hasIndy && null != indy) {
            features.add(indy);
        }
        // The raw Vector is converted to a typed array; a non-GUIProvider element would fail here
        // with ArrayStoreException.
        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#formatData(byte[],
     *      Spectrum)
     */
    protected Spectrum formatData(byte[] data, Spectrum doubleSpectrum) throws IOException {
        // Fills the spectrum in place and returns the same object it was given. Each pixel is
        // clamped to the selected channel's saturation value and then rescaled so that saturation
        // maps to maxIntensity.
        double[] spectrum = doubleSpectrum.getSpectrum();
        logger.finest("Formatting data");
        // A saturation value of 0 is treated as unset and replaced by 65535, which gives a scale
        // factor of 1 when maxIntensity is 65535.
        double saturationValue = autonullingConfiguration[lastSelectedChannel].getSaturationValue();
        if (0 == saturationValue) {
            saturationValue = 65535.0;
        }

        // Cleared before the loop so the flag reflects only this readout; any pixel at or above
        // saturation sets it again.
        doubleSpectrum.setSaturated(false);

        for (int i = 0; i < numberOfCCDPixels; i++) {
            byte LSB = data[2 * i + 0];
            byte MSB = data[2 * i + 1];
            // The first byte of each pair is named LSB and is passed last, so it becomes the low
            // byte. With the two leading zero bytes the pixel stays in the range 0 to 65535.
            int pixel = ByteRoutines.makeDWord((byte) 0, (byte) 0, MSB, LSB);
            spectrum[i] = pixel;
            if (pixel >= saturationValue) {
                doubleSpectrum.setSaturated(true);
                pixel = (int) saturationValue;
            }
            // Example: saturation 60000 and maxIntensity 65535 turn a raw 30000 into 32767.5, and
            // a raw 62000 is first clamped to 60000 and becomes 65535 with the saturated flag set.
            spectrum[i] = (double) pixel * maxIntensity / saturationValue;
        }

        // The first two pixels are overwritten with the third pixel's scaled value, so they always
        // equal it.
        spectrum[0] = spectrum[2];
        spectrum[1] = spectrum[2];

        return doubleSpectrum;
    }

    public SpectrometerStatus getStatus() throws IOException {
        logger.finest("Jaz Status.");
        // Decodes the raw status bytes into a JazStatus. Multi-byte fields pass their
        // highest-indexed byte first, so they are read with the lowest byte first: sb[0..1] give
        // the pixel count and sb[2..5] the integration time.
        byte[] sb = super.getStatusArray();
        JazStatus stat = new JazStatus();

        stat.numPixels = ByteRoutines.makeWord(sb[1], sb[0]);
        stat.integrationTime = ByteRoutines.makeDWord(sb[5], sb[4], sb[3], sb[2]);
        stat.lampEnabled = (sb[6] != 0);
        stat.externalTriggerMode = sb[7];
        stat.takingScan = (sb[8] != 0);
        stat.numPacketsInSpectra = sb[9];
        stat.powerDownFlag = sb[10];
        stat.packetCount = sb[11];
        // Only a status byte of 0x80 maps to 480 and only 0 maps to 12. Math.abs widens to int and
        // the cast back to byte turns 128 into 0x80, so no other byte can match either test.
        if ((byte) Math.abs(sb[14]) == (byte) 0x80) {
            stat.usbSpeed = 480;
        } else if ((byte) Math.abs(sb[14]) == (byte) 0) {
            stat.usbSpeed = 12;
        } else // Unknown speed reported.
        {
            stat.usbSpeed = 0;
            logger.severe("Error determining USB Communication Speed.");
            // Any other speed byte makes the whole status call fail, including readIntegrationTime
            // and toString.
            throw new IOException("Error determining USB Communication Speed.");
        }

        return stat;
    }

    public int readIntegrationTime() throws IOException {
        // The cast always succeeds because getStatus always builds a JazStatus; the value comes
        // from the device, not from a cached setting.
        JazStatus stat = (JazStatus) getStatus();
        return stat.integrationTime;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#getSerialNumber()
     */
    public String getSerialNumber() throws IOException {
        // Sends {0xC6, 1} and reads a 17-byte reply. The serial number is built from reply bytes
        // starting at index 2, each byte cast straight to a char, and stops at a zero byte or at
        // index 17, which allows at most 15 characters.
        synchronized (out) {
            synchronized (in) {
                out[0] = (byte) 0xC6;
                out[1] = (byte) 1;
                usb.bulkOut(dataOutEndPoint, out, 0x02);
                usb.bulkIn(lowSpeedInEndPoint, in, 0x11);

                String serialNumber = "";
                int i = 2;
                while (in[i] != 0 && i < 17) {
                    serialNumber += (char) in[i];
                    i++;
                }
                logger.finest("Serial number: " + serialNumber);

                return serialNumber;
            }
        }
    }

    public Configuration[] getChannelConfigurations() {
        return configurations;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#getConfiguration(int)
     */
    public Configuration getConfiguration(int channelIndex) {
        // An index past the end returns null, but a negative index throws
        // ArrayIndexOutOfBoundsException. Before openSpectrometer has run, configurations is null
        // and any call fails with NullPointerException.
        if (channelIndex >= configurations.length) {
            return null;
        } else {
            return configurations[channelIndex];
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvadex.omnidriver.spectrometer.USBSpectrometer#toString()
     */
    public String toString() {
        // When the status read fails, the stack trace is printed and the exception message is
        // returned in place of the description, so toString itself never throws IOException.
        try {
            return super.toString() + "\n" + getStatus();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    // ******************************************************************//
    // ********************** HardwareTrigger ***************************//
    // ******************************************************************//

    public void setExternalTriggerMode(int mode) throws IOException {
        // The mode set is limited to the modes built in initFeatures: 0 to 3 with newer
        // spectrometer firmware, only 0 otherwise.
        hardwareTrigger.setExternalTriggerMode(mode);
    }

    public Integer getExternalTriggerMode() {
        return hardwareTrigger.getExternalTriggerMode();
    }

    public ExternalTriggerMode[] getExternalTriggerModes() {
        return hardwareTrigger.getExternalTriggerModes();
    }

    // ******************************************************************//
    // *********************** NonlinearityCorrection *******************//
    // ******************************************************************//

    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        // The calibration methods below forward unchanged to the feature objects, which
        // initFeatures always builds, so they do not depend on firmware versions.
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] getNonlinearityCoefficients() {
        return nonlinearity.getNonlinearityCoefficients();
    }

    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        nonlinearity.setNonlinearityCoefficients(coefficients);
    }

    public double[] getNonlinearityCoefficientsSingleChannel(int index) {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(index);
    }

    public void setNonlinearityCoefficientsSingleChannel(double[] nl, int index) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(nl, index);
    }

    public int getNumberOfChannels() {
        return multiChannel.getNumberOfChannels();
    }

    public int getNumberOfEnabledChannels() {
        // Asks the multiplexer provider each time and also keeps the answer in
        // numberOfEnabledChannels.
        numberOfEnabledChannels = multiChannel.getNumberOfEnabledChannels();
        return numberOfEnabledChannels;
    }

    // *******************************************************************//
    // *************************** WavelengthCalibration *****************//
    // *******************************************************************//

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    public double[] getWavelengths(int index) {
        return wavelength.getWavelengths(index);
    }

    public void setWavelengths(double[] wl, int index) {
        wavelength.setWavelengths(wl, index);
    }

    // *******************************************************************//
    // ***************************StrayLightCorrection*********************//
    // *******************************************************************//

    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
        return straylight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }

    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients) throws IOException {
        straylight.writeStrayLightCoefficientToSpectrometer(coefficients);
    }

    public void setStrayLightCorrectionCoefficient(Coefficients[] coefficients) {
        straylight.setStrayLightCorrectionCoefficient(coefficients);
    }

    public Coefficients[] getStrayLightCorrectionCoefficient() {
        return straylight.getStrayLightCorrectionCoefficient();
    }

    public void setStrayLight(double strayLight, int index) {
        straylight.setStrayLight(strayLight, index);
    }

    public double getStrayLight(int index) {
        return straylight.getStrayLight(index);
    }

    /**
     * The dark value, saturation value and recordSettings all apply to lastSelectedChannel, so
     * call setChannelMux first to act on another channel. Changing the saturation value here also
     * changes how formatData scales that channel's next readout.
     */
    public int getDarkValue() {
        return autonullingConfiguration[lastSelectedChannel].getDarkValue();
    }

    public void setDarkValue(int value) {
        autonullingConfiguration[lastSelectedChannel].setDarkValue(value);
    }

    public double getSaturationValue() {
        return autonullingConfiguration[lastSelectedChannel].getSaturationValue();
    }

    public void setSaturationValue(double value) {
        autonullingConfiguration[lastSelectedChannel].setSaturationValue(value);
    }

    public void recordSettings() {
        autonullingConfiguration[lastSelectedChannel].recordSettings();
    }

    // *******************************************************************//
    // *************************** SingleStrobe*********************//
    // *******************************************************************//

    public void setSingleStrobeLow(int counts) throws IOException {
        // The single-strobe, continuous-strobe, GPIO and internal-trigger methods need a DPU FPGA
        // version of 133 or more; otherwise their feature object is null and each call fails with
        // NullPointerException.
        singleStrobe.setSingleStrobeLow(counts);
    }

    public void setSingleStrobeHigh(int counts) throws IOException {
        singleStrobe.setSingleStrobeHigh(counts);
    }

    public double getSingleStrobeCountsToMicros(int counts) {
        return singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    public int getSingleStrobeMinimum() {
        return singleStrobe.getSingleStrobeMinimum();
    }

    public int getSingleStrobeMaximum() {
        return singleStrobe.getSingleStrobeMaximum();
    }

    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    public int getSingleStrobeIncrement() {
        return singleStrobe.getSingleStrobeIncrement();
    }

    public int getSingleStrobeHigh() throws IOException {
        return singleStrobe.getSingleStrobeHigh();
    }

    // *******************************************************************//
    // *************************** MultiChannelProvider*********************//
    // *******************************************************************//
    public boolean[] getChannelsPresent() {
        return multiChannel.getChannelsPresent();
    }

    public boolean isChannelPresent(int index) {
        return multiChannel.isChannelPresent(index);
    }

    public void setChannels(SpectrometerChannel[] channels) {
        multiChannel.setChannels(channels);
    }

    /**
     * The provider switches the multiplexer first; lastSelectedChannel is updated only after that
     * returns, so a failed switch leaves the recorded channel as it was.
     */
    public void setChannelMux(int index) throws IOException {
        multiChannel.setChannelMux(index);
        lastSelectedChannel = index;

    }

    public void setChannelStatus(int index, boolean status) {
        multiChannel.setChannelStatus(index, status);
    }

    public void setDeepWellStatus(boolean status) throws IOException {
        // Always throws, whatever the status passed, so no deep-well change can be made through
        // this class.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setChannelPresent(int index, boolean present) throws IOException {
        multiChannel.setChannelPresent(index, present);

    }

    public boolean isDeepWell() {
        return multiChannel.isDeepWell();
    }

    public boolean isInterpolationEnabled() {
        return multiChannel.isInterpolationEnabled();
    }

    public void setInterpolationEnabled(boolean enabled) {
        multiChannel.setInterpolationEnabled(enabled);
    }

    public void addChannelListener(MultiChannelListener listener) {
        multiChannel.addChannelListener(listener);
    }

    public void removeChannelListener(MultiChannelListener listener) {
        multiChannel.removeChannelListener(listener);
    }

    // *******************************************************************//
    // *********************** ExternalTriggerDelay*********************//
    // *******************************************************************//
    public void setExternalTriggerDelay(int counts) throws IOException {
        // triggerDelay is built only when the minimum spectrometer FPGA version is 147 or more;
        // with older firmware every trigger-delay method fails with NullPointerException.
        triggerDelay.setExternalTriggerDelay(counts);

    }

    public Integer getExternalTriggerDelay() {
        return triggerDelay.getExternalTriggerDelay();
    }

    public double triggerDelayCountsToMicroseconds(int counts) {
        return triggerDelay.triggerDelayCountsToMicroseconds(counts);
    }

    public int getExternalTriggerDelayMinimum() {
        return triggerDelay.getExternalTriggerDelayMinimum();
    }

    public int getExternalTriggerDelayMaximum() {
        return triggerDelay.getExternalTriggerDelayMaximum();
    }

    public int getExternalTriggerDelayIncrement() {
        return triggerDelay.getExternalTriggerDelayIncrement();
    }

    // *******************************************************************//
    // *********************** GPIO*********************//
    // *******************************************************************//
    public void setPowerUpPOTValues() throws IOException {
    }

    /**
     * @see com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible
     */
    public short[] getPOTValues() throws IOException {
        // Answers from the cached intensities without reading the device. Slots 0 and 1 hold the
        // visible and UV values, and slots 2 and 3 are 0 when the matching intensity is above 0
        // and -1 otherwise. Example: visible 255 and UV 0 give {255, 0, 0, -1}; with the initial
        // caches the result is {255, 255, 0, 0}.
        short[] values = new short[4];
        values[0] = (short) visIntensity;
        values[1] = (short) uvIntensity;
        if (visIntensity > 0) {
            values[2] = 0x0;
        } else {
            values[2] = -1;
        }
        if (uvIntensity > 0) {
            values[3] = 0x0;
        } else {
            values[3] = -1;
        }
        return values;
    }

    /**
     * @see com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible
     */
    public void setPOTValue(int pot, int value) throws IOException {
        synchronized (out) {
            // The range check comes before any cache change or transfer, so an out-of-range pot
            // leaves everything untouched.
            if (pot < 0 || pot > 3) {
                throw new IllegalArgumentException("Invaild POT value. Must be between 0-3.");
            }

            // Only pots 0 and 1 are cached; pots 2 and 3 are sent to the device but are not
            // remembered for getPOTValues. The cache is updated before the transfer, so a failed
            // bulkOut still leaves the new value cached.
            if (pot == 0) {
                visIntensity = value;
            } else if (pot == 1) {
                uvIntensity = value;
            }

            // The three-byte command is {0x40, pot, value}. The cast keeps only the low 8 bits of
            // the value, so 300 is sent as 44 while the cache keeps 300.
            out[0] = 0x40;
            out[1] = (byte) pot;
            out[2] = (byte) value;

            usb.bulkOut(dataOutEndPoint, out, 3);

            try {
                // The 10 ms pause happens while the out lock is still held, so other commands that
                // lock out wait until it ends. An interrupt is printed and the method returns
                // normally, because catching InterruptedException clears the thread's interrupt
                // flag.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Both caches start at 0xFF, so getPOTValues reports both sources as on until setPOTValue
     * changes them.
     */
    private int uvIntensity = 0xFF;
    private int visIntensity = 0xFF;

    public BitSet getValueBits() throws IOException {
        return gpio.getValueBits();
    }

    public int getValueBit(int bitNumber) throws IOException {
        return gpio.getValueBit(bitNumber);
    }

    public void setValueAllBits(BitSet bitSet) throws IOException {
        gpio.setValueAllBits(bitSet);
    }

    public void setValueBitmask(short bitmask) throws IOException {
        gpio.setValueBitmask(bitmask);
    }

    public void setValueBit(int bit, boolean value) throws IOException {
        gpio.setValueBit(bit, value);
    }

    public BitSet getDirectionBits() throws IOException {
        return gpio.getDirectionBits();
    }

    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        gpio.setDirectionAllBits(bitSet);
    }

    public void setDirectionBitmask(short bitmask) throws IOException {
        gpio.setDirectionBitmask(bitmask);
    }

    public void setDirectionBit(int bit, boolean value) throws IOException {
        gpio.setDirectionBit(bit, value);
    }

    public BitSet getMuxBits() throws IOException {
        return gpio.getMuxBits();
    }

    public int getNumberOfPins() {
        return gpio.getNumberOfPins();
    }

    public void setMuxAllBits(BitSet bitSet) throws IOException {
        gpio.setMuxAllBits(bitSet);
    }

    public void setMuxBitmask(short bitmask) throws IOException {
        gpio.setMuxBitmask(bitmask);
    }

    public void setMuxBit(int bit, boolean value) throws IOException {
        gpio.setMuxBit(bit, value);
    }

    public int getTotalGPIOBits() {
        return gpio.getTotalGPIOBits();
    }

    // *******************************************************************//
    // ********************* ContinuousStrobe   **************************//
    // *******************************************************************//
    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
        // The continuous-strobe delay, mode type and enable settings are all handled by the
        // continuous-strobe object, which exists only when the DPU FPGA version is 133 or more.
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }

    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }

    public double continuousStrobeCountsToMicros(int counts) {
        return continuousStrobe.continuousStrobeCountsToMicros(counts);
    }

    public int getContinuousStrobeDelayMinimum() {
        return continuousStrobe.getContinuousStrobeDelayMinimum();
    }

    public int getContinuousStrobeDelayMaximum() {
        return continuousStrobe.getContinuousStrobeDelayMaximum();
    }

    public Integer getContinuousStrobeDelay() {
        return continuousStrobe.getContinuousStrobeDelay();
    }

    public void setContinuousModeType(boolean mode) throws IOException {
        continuousStrobe.setContinuousModeType(mode);
    }

    public void setDelayAfterIntegration(int delay) throws IOException {
        continuousStrobe.setDelayAfterIntegration(delay);
    }

    public boolean getContinuousModeType() {
        return continuousStrobe.getContinuousModeType();
    }

    public int getDelayAfterIntegration() {
        return continuousStrobe.getDelayAfterIntegration();
    }

    public void setContinuousEnable(boolean value) throws IOException {
        continuousStrobe.setContinuousEnable(value);
    }

    public boolean getContinuousEnable() {
        return continuousStrobe.getContinuousEnable();
    }

    // *******************************************************************//
    // ********************* InternalTrigger  **************************//
    // *******************************************************************//
    public void setTriggerSource(TriggerSource source) throws IOException {
        // The trigger source and internal trigger period are handled by the internal-trigger
        // object, which is null when the DPU FPGA version is below 133.
        internalTrigger.setTriggerSource(source);

    }

    public void setInternalTriggerPeriodMicros(int micros) throws IOException {
        internalTrigger.setInternalTriggerPeriodMicros(micros);
    }

    public TriggerSource getTriggerSource() {
        return internalTrigger.getTriggerSource();
    }

    public int getInternalTriggerPeriodMinimum() {
        return internalTrigger.getInternalTriggerPeriodMinimum();
    }

    public Integer getInternalTriggerPeriodMicros() {
        return internalTrigger.getInternalTriggerPeriodMicros();
    }

    public int getInternalTriggerPeriodMaximum() {
        return internalTrigger.getInternalTriggerPeriodMaximum();
    }

    public int getInternalTriggerPeriodIncrement() {
        return internalTrigger.getInternalTriggerPeriodIncrement();
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getNumberOfIndyModules() throws IOException {
        // The Indy count and sample getters return 0 or an empty array when no Indy module was
        // found, so callers can query them without checking first.
        if (false == hasIndy) {
            return 0;
        }
        return indy.getNumberOfIndyModules();
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getNumberOfVoltageOutputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return 0;
        }
        return indy.getNumberOfVoltageOutputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getNumberOfVoltageInputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return 0;
        }
        return indy.getNumberOfVoltageInputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getNumberOfCurrentOutputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return 0;
        }
        return indy.getNumberOfCurrentOutputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getNumberOfCurrentInputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return 0;
        }
        return indy.getNumberOfCurrentInputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getNumberOfIndyGPIO(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return 0;
        }
        return indy.getNumberOfIndyGPIO(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getVoltageOutputMaximumCounts(int moduleIndex, int channel) {
        if (false == hasIndy) {
            return 0;
        }
        return indy.getVoltageOutputMaximumCounts(moduleIndex, channel);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getCurrentOutputMaximumCounts(int moduleIndex, int channel) {
        if (false == hasIndy) {
            return 0;
        }
        return indy.getCurrentOutputMaximumCounts(moduleIndex, channel);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public IndyVoltageSample[] sampleVoltageInputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return new IndyVoltageSample[0];
        }
        return indy.sampleVoltageInputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public IndyVoltageSample[] getVoltageOutputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return new IndyVoltageSample[0];
        }
        return indy.getVoltageOutputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public IndyCurrentSample[] sampleCurrentInputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return new IndyCurrentSample[0];
        }
        return indy.sampleCurrentInputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public IndyCurrentSample[] getCurrentOutputs(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return new IndyCurrentSample[0];
        }
        return indy.getCurrentOutputs(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public boolean[] getCurrentOutputEnables(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return new boolean[0];
        }
        return indy.getCurrentOutputEnables(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public boolean[] getCurrentOutputEnergized(int moduleIndex) throws IOException {
        if (false == hasIndy) {
            return new boolean[0];
        }
        return indy.getCurrentOutputEnergized(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getIndyGPIOInputValues(int moduleIndex) throws IOException {
        // This getter has no hasIndy guard, and neither do the excitation getters, the calibration
        // getters or any of the Indy setters; without an Indy module, indy is null and these calls
        // throw NullPointerException.
        return indy.getIndyGPIOInputValues(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getIndyGPIOOutputValues(int moduleIndex) throws IOException {
        return indy.getIndyGPIOOutputValues(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getIndyGPIOOutputEnables(int moduleIndex) throws IOException {
        return indy.getIndyGPIOOutputEnables(moduleIndex);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public boolean getExcitationEnable(int moduleIndex, int channel) throws IOException {
        return indy.getExcitationEnable(moduleIndex, channel);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public float getExcitationVoltage(int moduleIndex, int channel) throws IOException {
        return indy.getExcitationVoltage(moduleIndex, channel);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public float[] getExcitationVoltageOptions(int moduleIndex, int channel) {
        if (false == hasIndy) {
            return new float[0];
        }
        return indy.getExcitationVoltageOptions(moduleIndex, channel);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getCurrentOutputCalibration4mA(int moduleIndex, int channel) throws IOException {
        return indy.getCurrentOutputCalibration4mA(moduleIndex, channel);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public int getCurrentOutputCalibration20mA(int moduleIndex, int channel) throws IOException {
        return indy.getCurrentOutputCalibration20mA(moduleIndex, channel);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setVoltageOutputVolts(int moduleIndex, int channel, float volts) throws IOException {
        // The Indy setters pass module index, channel and value through unchanged; any range
        // checking is left to the Indy feature object.
        indy.setVoltageOutputVolts(moduleIndex, channel, volts);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setVoltageOutputCounts(int moduleIndex, int channel, int counts) throws IOException {
        indy.setVoltageOutputCounts(moduleIndex, channel, counts);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setCurrentOutputMilliamps(int moduleIndex, int channel, float milliamps) throws IOException {
        indy.setCurrentOutputMilliamps(moduleIndex, channel, milliamps);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setCurrentOutputCounts(int moduleIndex, int channel, int counts) throws IOException {
        indy.setCurrentOutputCounts(moduleIndex, channel, counts);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setIndyGPIOConfiguration(int moduleIndex, int outputValueVector, int enableVector, int mask) throws IOException {
        indy.setIndyGPIOConfiguration(moduleIndex, outputValueVector, enableVector, mask);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setIndyGPIOOutputValues(int moduleIndex, int valueVector, int mask) throws IOException {
        indy.setIndyGPIOOutputValues(moduleIndex, valueVector, mask);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setCurrentOutputEnable(int moduleIndex, int channel, boolean enabled) throws IOException {
        indy.setCurrentOutputEnable(moduleIndex, channel, enabled);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setExcitationVoltage(int moduleIndex, int channel, float volts) throws IOException {
        indy.setExcitationVoltage(moduleIndex, channel, volts);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setExcitationEnable(int moduleIndex, int channel, boolean enabled) throws IOException {
        indy.setExcitationEnable(moduleIndex, channel, enabled);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setCurrentOutputCalibration4mA(int moduleIndex, int channel, int counts) throws IOException {
        indy.setCurrentOutputCalibration4mA(moduleIndex, channel, counts);
    }

    /**
     * @see com.ralvadex.omnidriver.features.indy.Indy
     */
    public void setCurrentOutputCalibration20mA(int moduleIndex, int channel, int counts) throws IOException {
        indy.setCurrentOutputCalibration20mA(moduleIndex, channel, counts);
    }

    /**
     * Lists method names of this class, one per line under a header line, each followed by a comma
     * and its JVM type descriptor, for example "(I)V" for a method that takes an int and returns
     * nothing.
     */
    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "<init>,(I)V\n"
            + "setEndpoints,()V\n"
            + "getEndpoint,(I)Lcom/ralvadex/uniusb/USBEndpointDescriptor;\n"
            + "getDataOutEndPoint,()Lcom/ralvadex/uniusb/USBEndpointDescriptor;\n"
            + "getLowSpeedInEndPoint,()Lcom/ralvadex/uniusb/USBEndpointDescriptor;\n"
            + "openSpectrometer,(I)V\n"
            + "getJazInfoBytes,(I)[B\n"
            + "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
            + "getStatus,()Lcom/ralvadex/omnidriver/spectrometer/SpectrometerStatus;\n"
            + "readIntegrationTime,()I\n"
            + "getSerialNumber,()Ljava/lang/String;\n"
            + "getChannelConfigurations,()[Lcom/ralvadex/omnidriver/spectrometer/Configuration;\n"
            + "getConfiguration,(I)Lcom/ralvadex/omnidriver/spectrometer/Configuration;\n"
            + "toString,()Ljava/lang/String;\n"
            + "setExternalTriggerMode,(I)V\n"
            + "getExternalTriggerMode,()Ljava/lang/Integer;\n"
            + "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n"
            + "readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getNonlinearityCoefficientsSingleChannel,(I)[D\n"
            + "setNonlinearityCoefficientsSingleChannel,([DI)V\n"
            + "getNumberOfChannels,()I\n"
            + "getNumberOfEnabledChannels,()I\n"
            + "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getWavelengths,(I)[D\n"
            + "setWavelengths,([DI)V\n"
            + "readStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "writeStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "setStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "setStrayLight,(DI)V\n"
            + "getStrayLight,(I)D\n"
            + "getDarkValue,()I\n"
            + "setDarkValue,(I)V\n"
            + "getSaturationValue,()D\n"
            + "setSaturationValue,(D)V\n"
            + "recordSettings,()V\n"
            + "setSingleStrobeLow,(I)V\n"
            + "setSingleStrobeHigh,(I)V\n"
            + "getSingleStrobeCountsToMicros,(I)D\n"
            + "getSingleStrobeMinimum,()I\n"
            + "getSingleStrobeMaximum,()I\n"
            + "getSingleStrobeLow,()I\n"
            + "getSingleStrobeIncrement,()I\n"
            + "getSingleStrobeHigh,()I\n"
            + "getChannelsPresent,()[Z\n"
            + "isChannelPresent,(I)Z\n"
            + "setChannels,([Lcom/ralvadex/omnidriver/spectrometer/SpectrometerChannel;)V\n"
            + "setChannelMux,(I)V\n"
            + "setChannelStatus,(IZ)V\n"
            + "setDeepWellStatus,(Z)V\n"
            + "setChannelPresent,(IZ)V\n"
            + "isDeepWell,()Z\n"
            + "isInterpolationEnabled,()Z\n"
            + "setInterpolationEnabled,(Z)V\n"
            + "addChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\n"
            + "removeChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\n"
            + "setExternalTriggerDelay,(I)V\n"
            + "getExternalTriggerDelay,()Ljava/lang/Integer;\n"
            + "triggerDelayCountsToMicroseconds,(I)D\n"
            + "getExternalTriggerDelayMinimum,()I\n"
            + "getExternalTriggerDelayMaximum,()I\n"
            + "getExternalTriggerDelayIncrement,()I\n"
            + "setPowerUpPOTValues,()V\n"
            + "getPOTValues,()[S\n"
            + "setPOTValue,(II)V\n"
            + "getValueBits,()Ljava/util/BitSet;\n"
            + "getValueBit,(I)I\n"
            + "setValueAllBits,(Ljava/util/BitSet;)V\n"
            + "setValueBitmask,(S)V\n"
            + "setValueBit,(IZ)V\n"
            + "getDirectionBits,()Ljava/util/BitSet;\n"
            + "setDirectionAllBits,(Ljava/util/BitSet;)V\n"
            + "setDirectionBitmask,(S)V\n"
            + "setDirectionBit,(IZ)V\n"
            + "getMuxBits,()Ljava/util/BitSet;\n"
            + "getNumberOfPins,()I\n"
            + "setMuxAllBits,(Ljava/util/BitSet;)V\n"
            + "setMuxBitmask,(S)V\n"
            + "setMuxBit,(IZ)V\n"
            + "getTotalGPIOBits,()I\n"
            + "setContinuousStrobeDelay,(I)V\n"
            + "getContinuousStrobeDelayIncrement,(I)I\n"
            + "continuousStrobeCountsToMicros,(I)D\n"
            + "getContinuousStrobeDelayMinimum,()I\n"
            + "getContinuousStrobeDelayMaximum,()I\n"
            + "getContinuousStrobeDelay,()Ljava/lang/Integer;\n"
            + "setContinuousModeType,(Z)V\n"
            + "setDelayAfterIntegration,(I)V\n"
            + "getContinuousModeType,()Z\n"
            + "getDelayAfterIntegration,()I\n"
            + "setContinuousEnable,(Z)V\n"
            + "getContinuousEnable,()Z\n"
            + "setTriggerSource,(Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;)V\n"
            + "setInternalTriggerPeriodMicros,(I)V\n"
            + "getTriggerSource,()Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;\n"
            + "getInternalTriggerPeriodMinimum,()I\n"
            + "getInternalTriggerPeriodMicros,()Ljava/lang/Integer;\n"
            + "getInternalTriggerPeriodMaximum,()I\n"
            + "getInternalTriggerPeriodIncrement,()I\n"
            + "getNumberOfIndyModules,()I\n"
            + "getNumberOfVoltageOutputs,(I)I\n"
            + "getNumberOfVoltageInputs,(I)I\n"
            + "getNumberOfCurrentOutputs,(I)I\n"
            + "getNumberOfCurrentInputs,(I)I\n"
            + "getNumberOfIndyGPIO,(I)I\n"
            + "getVoltageOutputMaximumCounts,(II)I\n"
            + "getCurrentOutputMaximumCounts,(II)I\n"
            + "sampleVoltageInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n"
            + "getVoltageOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n"
            + "sampleCurrentInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n"
            + "getCurrentOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n"
            + "getCurrentOutputEnables,(I)[Z\n"
            + "getCurrentOutputEnergized,(I)[Z\n"
            + "getIndyGPIOInputValues,(I)I\n"
            + "getIndyGPIOOutputValues,(I)I\n"
            + "getIndyGPIOOutputEnables,(I)I\n"
            + "getExcitationEnable,(II)Z\n"
            + "getExcitationVoltage,(II)F\n"
            + "getExcitationVoltageOptions,(II)[F\n"
            + "getCurrentOutputCalibration4mA,(II)I\n"
            + "getCurrentOutputCalibration20mA,(II)I\n"
            + "setVoltageOutputVolts,(IIF)V\n"
            + "setVoltageOutputCounts,(III)V\n"
            + "setCurrentOutputMilliamps,(IIF)V\n"
            + "setCurrentOutputCounts,(III)V\n"
            + "setIndyGPIOConfiguration,(IIII)V\n"
            + "setIndyGPIOOutputValues,(III)V\n"
            + "setCurrentOutputEnable,(IIZ)V\n"
            + "setExcitationVoltage,(IIF)V\n"
            + "setExcitationEnable,(IIZ)V\n"
            + "setCurrentOutputCalibration4mA,(III)V\n"
            + "setCurrentOutputCalibration20mA,(III)V\n";
}
