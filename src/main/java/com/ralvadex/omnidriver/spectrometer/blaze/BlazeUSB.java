/*
 * Drives one USB spectrometer by exchanging OceanBinaryProtocolMessage requests and replies over
 * bulk endpoints. Opening the device first queries it for integration-time limits, pixel ranges
 * and the ADC ceiling, then builds a single channel and a set of feature objects that are stored
 * both in fields and in featureMap. Most device operations go through queryDevice, which returns
 * reply data or null, or through sendCommandToDevice, which returns whether the device
 * acknowledged. Both hold the in and out locks, so a request and its reply are never interleaved
 * with another exchange. Numbered info slots are mapped onto typed read and write commands, and
 * the interface methods at the end forward to the feature objects.
 */
package com.ralvadex.omnidriver.spectrometer.blaze;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_Blaze;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_Blaze;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_Blaze;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorGUIProvider;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_Blaze;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigure;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl_Blaze;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

/**
 * Implements the feature interfaces by delegation: each interface method forwards to the matching
 * field assigned in initFeatures, so none of them work until openSpectrometer has run; before that
 * the fields are null and any forwarded call throws NullPointerException.
 */
public class BlazeUSB extends USBSpectrometer implements WavelengthCalibrationProvider, NonlinearityCorrectionProvider,
        NetworkConfigure, IrradianceCalibrationFactor, AutoNull, SingleStrobe, ContinuousStrobe, ExternalTriggerDelay,
        GPIO, OceanBinaryProtocolProvider {
    
    /**
     * Static, so one 64-slot array is shared by every BlazeUSB instance and handed out by
     * getScoreboard.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    private WavelengthCalibrationGUIProvider wavelength;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private IrradianceCalibrationFactorGUIProvider irradCal;
    private NetworkConfigure network;
    private AutoNullGUIProvider autonulling;
    private SingleStrobeGUIProvider singleStrobe;
    private ContinuousStrobeGUIProvider continuousStrobe;
    private ExternalTriggerDelayGUIProvider triggerDelay;
    private GPIOGUIProvider gpio;
    /**
     * Last strobe state sent by setStrobeEnable; it is null until the first call, so that first
     * call always reaches the device.
     */
    private Boolean lastStrobeEnable = null;
    
    /**
     * Any exception from setup or opening is rethrown as an IOException that keeps the original as
     * its cause, so callers only need to handle IOException.
     */
    public BlazeUSB() throws IOException {
        super(false);
        
        try {
            // Endpoints must be set before opening, because opening runs selfDescribe, whose
            // queries write to dataOutEndPoint and read from lowSpeedInEndPoint.
            setEndpoints();
            
            openNextUnclaimedUSB();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }
    
    /**
     * Opens the device at the given index directly; unlike the no-argument constructor, exceptions
     * propagate unchanged rather than being wrapped.
     */
    public BlazeUSB(int i) throws IOException {
        super(false);
        
        setEndpoints();
        
        openSpectrometer(i);
    }
    
    /**
     * Standard USB endpoint addressing: the set high bit of 0x81 marks endpoint 1 as
     * device-to-host, while 0x01 is endpoint 1 host-to-device.
     */
    private static final short DATA_OUT = 0x01;
    private static final short DATA_IN = (short) 0x81;
    /**
     * Also sizes the first read buffer in queryDevice and the reply buffer in sendCommandToDevice,
     * so each exchange reads its first reply packet into 64 bytes.
     */
    private static final short MAX_PACKET_SIZE = 64;
    
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) (7), (byte) (5), DATA_OUT, (byte) (2), MAX_PACKET_SIZE, (byte) (0));
        // Both IN descriptors use the same address, so high-speed and low-speed reads come from
        // the one IN endpoint.
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) (7), (byte) (5), DATA_IN, (byte) (2), MAX_PACKET_SIZE, (byte) (0));
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) (7), (byte) (5), DATA_IN, (byte) (2), MAX_PACKET_SIZE, (byte) (0));
    }
    
    
    /**
     * Returns the shared static array rather than a per-instance one.
     */
    protected Spectrometer[] getScoreboard() {
        return this.scoreboard;
    }
    
    /**
     * Order matters here: the device must be open before selfDescribe can query it, and the
     * channel, feature objects, finishConstruction and BlazeConfiguration follow only once the
     * description fields are filled.
     */
    public void openSpectrometer(int index) throws IOException {
        this.productID = 0x2001;
        // deviceIndex is recorded only after openDevice returns, so a failed open leaves the
        // previous index in place.
        usb.openDevice(this.vendorID, this.productID, index);
        this.deviceIndex = index;
        
        selfDescribe();
        
        this.channelIndex = 0;
        this.numChannels = 1;
        this.channels = new SpectrometerChannel[1];
        // Only one channel exists, at index 0, created with default Coefficients.
        this.channels[this.channelIndex] = new SpectrometerChannel(this, new Coefficients(), this.channelIndex);
        
        // Features are built only after the device is open, since their constructors receive this
        // open usb interface.
        initFeatures(usb);
        
        finishConstruction();
        // Configuration is created last, once the channel and every feature object exist.
        configuration = new BlazeConfiguration(this);
    }
    
    /**
     * Fills the superclass limits from live device queries; the integration-time and ADC queries
     * throw IOException when the reply is too short, which aborts openSpectrometer before the
     * channel or features are created.
     */
    private void selfDescribe() throws IOException {
        integrationTimeMinimum = this.getDeviceIntTimeMin();
        integrationTimeMaximum = this.getDeviceIntTimeMax();
        integrationTimeIncrement = this.getDeviceIntTimeStep();
        // A base of 1 makes the division in setIntegrationTime leave the value unchanged, so the
        // value sent equals the rounded requested time.
        integrationTimeBase = 1;
        
        // The pixel count used for spectra comes from the active range; the dark and end ranges
        // only set their own counts and fields.
        numberOfCCDPixels = getActiveDevicePixelRanges();
        numberOfDarkCCDPixels = getODCPixelRanges();
        numberOfEocPixels = getEOCPixelRanges();
        
        this.maxIntensity = this.getDeviceMaxADC();
        
        // pipeSize and rawData are set together so the receive buffer always matches the pipe
        // size.
        pipeSize = 4308;
        rawData = new byte[pipeSize];
    }
    
    /**
     * Reads a 32-bit value little-endian from the first four reply bytes; a null reply or one
     * shorter than four bytes raises an IOException rather than returning a default.
     */
    private int getDeviceIntTimeMin() throws IOException {
        byte[] data = queryDevice(0x110001, new byte[]{(byte) 0});
        
        // The null check covers every failure queryDevice reports: an unparsable header, a
        // different message type or a NACK.
        if ((null != data) && (data.length >= 4)) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new java.io.IOException("Failed to read min. integration time");
        }
    }
    
    /**
     * Same decoding and failure rule as getDeviceIntTimeMin, for the maximum.
     */
    private int getDeviceIntTimeMax() throws IOException {
        byte[] data = queryDevice(0x110002, new byte[]{(byte) 0});
        
        if ((null != data) && (data.length >= 4)) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new java.io.IOException("Failed to read max. integration time");
        }
    }
    
    /**
     * Same decoding and failure rule as getDeviceIntTimeMin, for the step that setIntegrationTime
     * rounds to.
     */
    private int getDeviceIntTimeStep() throws IOException {
        byte[] data = queryDevice(0x110003, new byte[]{(byte) 0});
        
        if ((null != data) && (data.length >= 4)) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new java.io.IOException("Failed to read step integration time");
        }
    }
    
    private int getDeviceIntTime() throws IOException {
        byte[] data = queryDevice(0x110000, new byte[]{(byte) 0});
        
        if ((null != data) && (data.length >= 4)) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new java.io.IOException("Failed to read integration time");
        }
    }
    
    /**
     * Only two reply bytes are needed; the top two bytes of the DWord are forced to zero, so the
     * result lies between 0 and 65535. Example: reply bytes 0xFF, 0x3F give 0x3FFF = 16383, which
     * selfDescribe stores in maxIntensity.
     */
    private int getDeviceMaxADC() throws IOException {
        final byte padding = 0;
        byte[] data = queryDevice(0x101010, new byte[]{(byte) 0});
        
        if ((null != data) && (data.length >= 2)) {
            return ByteRoutines.makeDWord(padding, padding, data[1], data[0]);
        } else {
            throw new java.io.IOException("Failed to read max. adc");
        }
    }
    
    private int getDevicePixelCnt() throws IOException {
        byte[] data = queryDevice(0x110220, new byte[]{(byte) 0});
        
        if ((null != data) && (data.length >= 2)) {
            return ByteRoutines.makeWord(data[1], data[0]);
        } else {
            throw new java.io.IOException("Failed to read pixel count");
        }
    }
    
    /**
     * Range read by getActiveDevicePixelRanges; formatData uses its start to find where active
     * pixels begin in a spectrum reply.
     */
    private PixelRange active;
    
    /**
     * Builds the range from two 16-bit values at reply bytes 0-1 and 4-5; bytes 2-3 are skipped,
     * and the count returned is whatever PixelRange.getPixels derives from the pair.
     */
    private int getActiveDevicePixelRanges() throws IOException {
        byte[] data = queryDevice(0x110221, new byte[]{(byte) 0});
        
        // Needs a reply of at least six bytes; a null or shorter reply ends in a runtime exception
        // rather than an IOException.
        active = new PixelRange(ByteRoutines.makeWord(data[1], data[0]), ByteRoutines.makeWord(data[5], data[4]));
        
        return active.getPixels();
    }
    
    private PixelRange odc;
    
    private int getODCPixelRanges() throws IOException {
        byte[] data = queryDevice(0x110222, new byte[]{(byte) 0});
        
        odc = new PixelRange(ByteRoutines.makeWord(data[1], data[0]), ByteRoutines.makeWord(data[5], data[4]));
        
        return odc.getPixels();
    }
    
    private PixelRange eoc;
    private int numberOfEocPixels;
    
    private int getEOCPixelRanges() throws IOException {
        byte[] data = queryDevice(0x110223, new byte[]{(byte) 0});
        
        eoc = new PixelRange(ByteRoutines.makeWord(data[1], data[0]), ByteRoutines.makeWord(data[5], data[4]));
        
        return eoc.getPixels();
    }
    
    /**
     * Each Blaze-specific implementation is registered under its generic Impl class, so lookups by
     * the generic class find the device-specific object; the casts throw ClassCastException if an
     * implementation does not extend its generic class.
     */
    private void initFeatures(USBInterface usb) throws IOException {
        singleStrobe = new SingleStrobeImpl_Blaze(this, usb);
        // The field keeps the GUI-provider view used by getGUIFeatures and the delegating methods,
        // while featureMap keeps the Impl view.
        featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);
        
        continuousStrobe = new ContinuousStrobeImpl_Blaze(this, usb);
        featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);
        
        triggerDelay = new ExternalTriggerDelayImpl_Blaze(this, usb);
        featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl) triggerDelay);
        
        gpio = new GPIOImpl_Blaze(this, usb);
        featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);
        
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);
        
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);
        
        irradCal = new IrradianceCalibrationFactorImpl_Blaze(this, usb);
        featureMap.put(IrradianceCalibrationFactorImpl.class, (IrradianceCalibrationFactorImpl) irradCal);
        
        autonulling = new AutoNullImpl_Blaze(this, usb);
        featureMap.put(AutoNullImpl.class, (AutoNullImpl) autonulling);
        // Auto-null settings are recorded as soon as the feature exists, once per open.
        autonulling.recordSettings();
        
        network = new NetworkConfigureImpl_Blaze(usb, this);
        featureMap.put(NetworkConfigureImpl.class, (NetworkConfigureImpl) network);
    }
    
    /**
     * Returns the raw reply bytes, or null when queryDevice gets no valid reply; getInfo turns
     * that null into an empty string.
     */
    protected byte[] readSerialNumber() throws IOException {
        byte[] data = queryDevice(0x000100, null);
        
        return data;
    }
    
    /**
     * Sends only the bytes before the first zero, so a zero-padded buffer is trimmed. Example:
     * {'A','B',0,'C'} sends two bytes, "AB"; an array with no zero is sent whole, and one starting
     * with zero sends a zero-length payload.
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {
        int len = 0;
        
        // Empty loop body: the loop only advances len to the first zero byte or the end of the
        // array.
        for (; len < sn.length && 0 != sn[len]; len++) {
            
        }
        
        final byte[] buf = new byte[len];
        
        System.arraycopy(sn, 0, buf, 0, len);
        
        // Failure means no acknowledgement: a null header, another message type or a NACK.
        boolean success = sendCommandToDevice(0x000110, buf);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set serial number.");
        }
    }
    
    /**
     * Decodes four reply bytes, little-endian, as raw IEEE-754 float bits. When the reply is
     * missing or short, order 1 defaults to 1.0 and every other order to 0.0.
     */
    protected float readWavelengthCoeff(final int order) throws IOException {
        byte[] data = queryDevice(0x180101, new byte[]{(byte) order});
        
        if ((null != data) && (data.length >= 4)) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            final float retval = Float.intBitsToFloat(temp);
            return retval;
        } else {
            // Only order 1 has a non-zero fallback; other orders fall through to the 0.0 below.
            switch (order) {
                case 1:
                    return 1.0f;
            }
        }
        
        return 0.0f;
    }
    
    /**
     * Interprets raw as characters, one per byte, parses them as a float and sends the order plus
     * the float's four raw bits lowest byte first. Example: text "1.5" parses to 1.5f, bits
     * 0x3FC00000, payload {order, 0x00, 0x00, 0xC0, 0x3F}. Text that is not a valid float makes
     * Float.parseFloat throw NumberFormatException before anything is sent.
     */
    protected void writeWavelengthCoeff(byte[] raw, final int order) throws IOException {
        final byte[] data = new byte[5];
        String str = new String();
        
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        
        // Float.parseFloat trims leading and trailing whitespace, so text padded with spaces still
        // parses.
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        
        // Byte 0 selects the coefficient order; bytes 1-4 hold the float bits, lowest byte first.
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        
        boolean success = sendCommandToDevice(0x180111, data);
        
        if (false == success) {
            throw new java.io.IOException("Failed to write wavelength coefficient.");
        }
    }
    
    /**
     * Same decoding and order-1 default as readWavelengthCoeff, using the nonlinearity message
     * type.
     */
    protected float readNonlinearityCoeff(final int order) throws IOException {
        byte[] data = queryDevice(0x181101, new byte[]{(byte) order});
        
        if ((null != data) && (data.length >= 4)) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            final float retval = Float.intBitsToFloat(temp);
            return retval;
        } else {
            switch (order) {
                case 1:
                    return 1.0f;
            }
        }
        
        return 0.0f;
    }
    
    /**
     * Same text-to-float encoding as writeWavelengthCoeff, sent with the nonlinearity write
     * message type.
     */
    protected void writeNonlinearityCoeff(byte[] raw, final int order) throws IOException {
        final byte[] data = new byte[5];
        String str = new String();
        
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        
        boolean success = sendCommandToDevice(0x181111, data);
        
        if (false == success) {
            throw new java.io.IOException("Failed to write linearity coefficient.");
        }
    }
    
    /**
     * Unlike the other coefficient readers, a missing or short reply yields 0.0 for every order.
     */
    protected float readStrayLightCoeff(final int order) throws IOException {
        byte[] data = queryDevice(0x183101, new byte[]{(byte) order});
        
        if ((null != data) && (data.length >= 4)) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            final float retval = Float.intBitsToFloat(temp);
            return retval;
        } else {
            return 0.0f;
        }
    }
    
    /**
     * Same encoding as writeWavelengthCoeff; setInfoBytes only ever calls it with order 0.
     */
    protected void writeStrayLightCoeff(byte[] raw, final int order) throws IOException {
        final byte[] data = new byte[5];
        String str = new String();
        
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        
        boolean success = sendCommandToDevice(0x183111, data);
        
        if (false == success) {
            throw new java.io.IOException("Failed to write stray light coefficient.");
        }
    }
    
    /**
     * Builds one string from three queries; each part shows the first reply byte in lowercase hex
     * without a leading zero, and only when the reply is exactly two bytes, otherwise "??".
     * Example: a reply of {0x0A, 0x00} shows as "a".
     */
    public String getFirmwareVersion() throws IOException {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Blaze Processor v");
        
        byte[] payload = queryDevice(0x000092, null);
        
        // Checks for exactly two bytes, so a longer reply also shows "??".
        if ((null != payload) && (payload.length == 2)) {
            sb.append(Integer.toHexString(payload[0] & 0xFF));
        } else {
            sb.append("??");
        }
        
        sb.append(", FX3 v");
        
        payload = queryDevice(0x000093, null);
        
        if ((null != payload) && (payload.length == 2)) {
            sb.append(Integer.toHexString(payload[0] & 0xFF));
        } else {
            sb.append("??");
        }
        
        sb.append(", FPGA v");
        
        payload = queryDevice(0x000091, null);
        
        if ((null != payload) && (payload.length == 2)) {
            sb.append(Integer.toHexString(payload[0] & 0xFF));
        } else {
            sb.append("??");
        }
        
        return sb.toString();
    }
    
    /**
     * Stops at the first zero byte so padded replies read as short strings; a null from
     * getInfoBytes gives an empty string.
     */
    public String getInfo(final int slot) throws IOException {
        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }
        
        String retval = new String();
        
        // Each byte is cast straight to char, so the result is only meaningful for ASCII content.
        for (int i = 0; i < bytes.length && bytes[i] != 0x00; i++) {
            retval += (char) bytes[i];
        }
        
        return retval;
    }
    
    /**
     * Maps numbered slots to typed reads: 0 is the serial number, 1-4 wavelength orders 0-3, 5
     * stray light order 0, 6-13 nonlinearity orders 0-7, 14 a fixed "7", and any other slot "0.0".
     * Coefficients come back as the ASCII text of Float.toString.
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[0];
        float coeff = 0;
        
        switch (slot) {
            case 0:
                retval = readSerialNumber();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                coeff = readWavelengthCoeff(slot - 1);
                // Float.toString renders whole values with ".0", so 1.0f becomes "1.0".
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 5:
                coeff = readStrayLightCoeff(0);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                coeff = readNonlinearityCoeff(slot - 6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 14:
                // Constant reply; nothing is read from the device for this slot.
                retval = "7".getBytes("US-ASCII");
                break;
            default:
                // Float.toString(0) widens the int to 0.0f, so this returns "0.0".
                retval = Float.toString(0).getBytes("US-ASCII");
                break;
        }
        
        return retval;
    }
    
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }
    
    public void initialize() throws IOException {
        
    }
    
    /**
     * Text is encoded as US-ASCII, where characters outside that set become '?' before reaching
     * setInfoBytes.
     */
    public void setInfo(final int slot, final String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }
    
    /**
     * Mirrors getInfoBytes slot for slot; slot 14 is accepted and ignored, and any slot outside
     * 0-14 throws UnsupportedOperationException.
     */
    public void setInfoBytes(final int slot, final byte[] byteArray) throws IOException {
        
        switch (slot) {
            case 0:
                writeSerialNumber(byteArray);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                writeWavelengthCoeff(byteArray, slot - 1);
                break;
            case 5:
                writeStrayLightCoeff(byteArray, 0);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                writeNonlinearityCoeff(byteArray, slot - 6);
                break;
            case 14:
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    
    /**
     * Clamps the request to the device limits, rounds it down to a whole increment, scales by the
     * base and sends it as four little-endian bytes; the stored value is the rounded time, not the
     * request. Example: with minimum 1000, maximum 60000 and increment 100, a request of 1234 is
     * sent and stored as 1200, while 70000 becomes 60000.
     */
    public void setIntegrationTime(int intTime) throws java.io.IOException {
        // Compares the raw request with the stored rounded value, so repeating 1234 after it was
        // stored as 1200 still sends a command.
        if (intTime == this.integrationTime) {
            return;
        }
        
        int maxTime = this.getIntegrationTimeMaximum();
        int minTime = this.getIntegrationTimeMinimum();
        
        // Clamping happens before rounding, so a maximum that is not a multiple of the increment
        // is rounded below the maximum.
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        
        // If getIntegrationTimeIncrement returns zero, this remainder throws ArithmeticException.
        intTime -= (intTime % this.getIntegrationTimeIncrement());
        final int requestedTime = intTime;
        
        // requestedTime is captured before this division, so the cached time stays in the caller's
        // units.
        intTime /= this.getIntegrationTimeBase();
        
        byte[] iData = new byte[4];
        
        // Low byte first, matching how the getters decode replies.
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        
        // The cached integrationTime is updated only after the device acknowledges, so a failed
        // send keeps the old value and the next call retries.
        boolean success = sendCommandToDevice(0x110010, iData);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set integration time.");
        }
        
        this.integrationTime = requestedTime;
    }
    
    /**
     * Sends a single 0 or 1 byte and requires an acknowledgement.
     */
    private void setLampEnable(boolean enable) throws IOException {
        byte[] state = new byte[1];
        state[0] = enable ? (byte) 1 : (byte) 0;
        
        boolean success = sendCommandToDevice(0x110410, state);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set lamp enable.");
        }
    }
    
    private void setSingleStrobeEnable(boolean enable) throws IOException {
        byte[] state = new byte[1];
        state[0] = enable ? (byte) 1 : (byte) 0;
    }

    private void setContinuousStrobeEnable(boolean enable) throws IOException {
        byte[] state = new byte[1];
        state[0] = enable ? (byte) 1 : (byte) 0;
    }
    
    /**
     * Forwards to the irradiance calibration feature from initFeatures; that feature is not among
     * the providers returned by getGUIFeatures.
     */
    public double[] getIrradianceCalibrationFactors() throws IOException {
        return irradCal.getIrradianceCalibrationFactors();
    }

    public void setIrradianceCalibrationFactors(double[] data) throws IOException {
        irradCal.setIrradianceCalibrationFactors(data);
    }
    
    public double getCollectionArea() throws IOException {
        return irradCal.getCollectionArea();
    }
    
    public boolean hasCollectionArea() {
        return irradCal.hasCollectionArea();
    }
    
    public void setCollectionArea(double area) throws IOException {
        irradCal.setCollectionArea(area);
    }

    /**
     * Nonlinearity calls forward to the NonlinearityCorrectionImpl built in initFeatures.
     */
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        nonlinearity.setNonlinearityCoefficients(coefficients);
    }

    public Coefficients[] getNonlinearityCoefficients() {
        return nonlinearity.getNonlinearityCoefficients();
    }

    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    public void setNonlinearityCoefficientsSingleChannel(double[] nonlinearities, int channelIndex) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, channelIndex);
    }

    /**
     * Skips the device when the state is unchanged. The lamp command goes first and
     * lastStrobeEnable is updated only after it succeeds, so an exception leaves the cache
     * untouched and the next call resends.
     */
    public void setStrobeEnable(boolean enable) throws IOException {
        if ((null != lastStrobeEnable) && (lastStrobeEnable.booleanValue() == enable)) {
            return;
        }
        
        setLampEnable(enable);
        lastStrobeEnable = new Boolean(enable);
        setSingleStrobeEnable(enable);
        setContinuousStrobeEnable(enable);
    }

    /**
     * Bench and optical metadata methods pass bytes straight through queryDevice or
     * sendCommandToDevice; reads return null when the device gives no valid reply.
     */
    public byte[] readBenchID() throws IOException {
        return queryDevice(0x1B0000, null);
    }

    /**
     * Writes send the caller's bytes as given and throw IOException when the device does not
     * acknowledge; 16 bytes or fewer travel as immediate data.
     */
    public void writeBenchID(final byte[] id) throws IOException {
        final boolean success = sendCommandToDevice(0x1B0010, id);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set bench ID.");
        }
    }
    
    public byte[] readBenchSerialNumber() throws IOException {
        return queryDevice(0x1B0100, null);
    }

    public void writeBenchSerialNumber(final byte[] sn) throws IOException {
        final boolean success = sendCommandToDevice(0x1B0110, sn);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set bench serial number.");
        }
    }
    
    public byte[] readDetectorSerialNumber() throws IOException {
        return queryDevice(0x1B0700, null);
    }

    public void writeDetectorSerialNumber(final byte[] sn) throws IOException {
        final boolean success = sendCommandToDevice(0x1B0710, sn);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set bench serial number.");
        }
    }
    
    /**
     * Decodes the first two reply bytes as a 16-bit value, low byte first; returns null rather
     * than throwing when the reply is missing or shorter than two bytes.
     */
    public Integer readSlitWidthMicrons() throws IOException {
        byte[] data = queryDevice(0x1B0200, null);
        
        if ((null != data) && (data.length >= 2)) {
            return ByteRoutines.makeWord(data[1], data[0]);
        } else {
            return null;
        }
    }

    /**
     * Encodes the width low byte first. Example: 500 microns is 0x01F4, sent as {0xF4, 0x01}.
     */
    public void writeSlitWidthMicrons(final short microns) throws IOException {
        byte[] payload = new byte[2];
        
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);
        
        final boolean success = sendCommandToDevice(0x1B0210, payload);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set slit width.");
        }
    }
    
    /**
     * Same two-byte decoding and null rule as readSlitWidthMicrons.
     */
    public Integer readFiberDiameterMicrons() throws IOException {
        byte[] data = queryDevice(0x1B0300, null);
        
        if ((null != data) && (data.length >= 2)) {
            return ByteRoutines.makeWord(data[1], data[0]);
        } else {
            return null;
        }
    }

    /**
     * Same low-byte-first encoding as writeSlitWidthMicrons.
     */
    public void writeFiberDiameterMicrons(final short microns) throws IOException {
        byte[] payload = new byte[2];
        
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);
        
        final boolean success = sendCommandToDevice(0x1B0310, payload);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set fiber diameter.");
        }
    }
    
    public byte[] readGrating() throws IOException {
        return queryDevice(0x1B0400, null);
    }

    public void writeGrating(final byte[] grating) throws IOException {
        final boolean success = sendCommandToDevice(0x1B0410, grating);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set grating.");
        }
    }
    
    public byte[] readCoating() throws IOException {
        return queryDevice(0x1B0600, null);
    }

    public void writeCoating(final byte[] coating) throws IOException {
        final boolean success = sendCommandToDevice(0x1B0610, coating);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set coating.");
        }
    }
    
    public byte[] readFilter() throws IOException {
        return queryDevice(0x1B0500, null);
    }

    public void writeFilter(final byte[] filter) throws IOException {
        final boolean success = sendCommandToDevice(0x1B0510, filter);
        
        if (false == success) {
            throw new java.io.IOException("Failed to set coating.");
        }
    }

    /**
     * Parses the whole raw buffer as one protocol message and turns pairs of bytes into pixel
     * counts, flagging and clamping any that reach the saturation value. A reply whose data is
     * null or shorter than 32 bytes throws IOException.
     */
    protected Spectrum formatData(final byte[] raw, Spectrum spec) throws IOException {
        final int metadataLength = 32;
        final byte zero = 0;
        
        double[] spectrum = spec.getSpectrum();
        byte[] pixels = null;
        final double saturationValue = this.getMaxIntensity();
        // Reset to false first so the flag reflects only this buffer.
        spec.setSaturated(false);
        
        OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
        byte[] data = obp.getData();
        
        if ((null != data) && (data.length >= metadataLength)) {
            // Replies carrying the same message type that requestSpectrum sends have
            // numberOfCCDPixels two-byte values copied from byte active.start * 4. Example: with
            // active.start 10 and 2048 active pixels, 4096 bytes are copied starting at byte 40.
            if (obp.getMessageType() == 0x100980) {
                logger.finest("Formatting data");
                pixels = new byte[this.numberOfCCDPixels * 2];
                System.arraycopy(data, this.active.start * 4, pixels, 0, pixels.length);
            } else if (obp.getMessageType() == 0x101000) {
                pixels = new byte[obp.getData().length];
                System.arraycopy(data, 0, pixels, 0, pixels.length);
            }
            
            // Stops at whichever ends first, the spectrum array or the pixel pairs, so a short
            // reply leaves trailing spectrum entries unchanged.
            for (int i = 0; (i < spectrum.length) && (i < (pixels.length / 2)); i++) {
                final byte LSWLSB = pixels[2 * i];
                final byte LSWMSB = pixels[(2 * i) + 1];
                // Each pixel is two bytes, low byte first. Example: bytes 0x34, 0x12 give 0x1234 =
                // 4660; with a saturation value of 4000 that pixel sets the saturated flag and is
                // stored as 4000.
                int pixel = ByteRoutines.makeDWord(zero, zero, LSWMSB, LSWLSB) & 0x000FFFFF;
                spectrum[i] = pixel;
                
                // The comparison uses >= so a pixel exactly at the saturation value counts as
                // saturated.
                if (pixel >= saturationValue) {
                    spec.setSaturated(true);
                    pixel = (int) saturationValue;
                }
                
                spectrum[i] = pixel;
            }
        } else {
            throw new java.io.IOException("Bad spectral message format");
        }
        
        return spec;
    }

    /**
     * Sends the spectrum request without reading any reply here; only the out lock is taken.
     */
    protected void requestSpectrum() throws java.io.IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(0x100980);
        byte[] stream = request.toByteStream();
        
        // Holding out keeps this request from being written in the middle of another exchange's
        // request.
        synchronized (out) {
            usb.bulkOut(this.dataOutEndPoint, stream, stream.length);
        }
    }
    
    /**
     * Takes in then out, the same order as queryDevice and sendCommandToDevice, so these paths
     * cannot deadlock against each other.
     */
    public void readSpectrum() throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    /**
     * Same lock order as readSpectrum(), around the superclass read into the caller's buffer.
     */
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }
    
    /**
     * Seven providers are returned, in this order; irradCal and network are not among them.
     */
    public GUIProvider[] getGUIFeatures() {
        Vector features = new Vector();
        
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(autonulling);
        features.add(singleStrobe);
        features.add(continuousStrobe);
        features.add(gpio);
        features.add(triggerDelay);
        
        // The Vector holds null entries if openSpectrometer has not run, since the fields are then
        // still null.
        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }
    
    /**
     * Sends one request and returns the reply's data, or null when the header cannot be parsed,
     * names a different message type, or carries a NACK. Payloads of up to 16 bytes travel as
     * immediate data, longer ones as a separate payload.
     */
    public byte[] queryDevice(final int messageType, final byte[] payload) throws java.io.IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        
        request.setMessageType(messageType);
        
        if (null != payload) {
            // The 16-byte limit alone decides where the bytes go inside the message; callers
            // cannot choose.
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        
        byte[] stream = request.toByteStream();
        OceanBinaryProtocolMessage response = null;
        
        // in is always taken before out; keeping this order in every method avoids deadlock.
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(this.dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer = new byte[MAX_PACKET_SIZE];
                byte[] fullBuffer = null;
                // The first 64-byte read covers the header and the start of the data;
                // parseHeaderFromByteStream looks only at the header for the type, flags and
                // remaining length.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
                
                // Returning here leaves both synchronized blocks, releasing the locks.
                if ((null == response) || (response.getMessageType() != messageType) || response.isNackFlagSet()) {
                    return null;
                } else {
                    // the first packet already holds part of the remaining bytes
                    int bytesToRead = response.getBytesRemaining() - 20;
                    
                    // Example: if getBytesRemaining reports 84, 64 more bytes are read and
                    // appended after the first packet, giving a 128-byte buffer; a value of 20 or
                    // less means the first packet held everything.
                    if (bytesToRead > 0) {
                        fullBuffer = new byte[bytesToRead + headerBuffer.length];
                        System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                        byte[] extended = new byte[bytesToRead];
                        usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                        System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                    } else {
                        fullBuffer = headerBuffer;
                    }
                    
                    // The reassembled buffer is parsed again in full so getData sees the whole
                    // message.
                    response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
                }
            }
        }
        
        if (null != response) {
            return response.getData();
        }
        
        return null;
    }
    
    /**
     * Sends a command with the acknowledgement flag set and reads one 64-byte reply, checking only
     * its header. Returns true unless the header is unparsable, has another message type, or
     * carries a NACK.
     */
    public boolean sendCommandToDevice(final int messageType, final byte[] payload, final int endPointNumber) throws java.io.IOException {
        byte[] rawResponse = new byte[MAX_PACKET_SIZE];
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        
        request.setMessageType(messageType);
        // Asks the device for an acknowledgement, which the header check below inspects.
        request.setAckRequestedFlag();
        
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        
        synchronized (in) {
            synchronized (out) {
                final byte[] stream = request.toByteStream();
                
                // Endpoint number 2 selects the second OUT/IN pair; any other number, including
                // the 1 passed by the two-argument overload, uses the primary pair.
                switch (endPointNumber) {
                    case 2:
                        usb.bulkOut(this.dataOutEndPoint2, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
                        break;
                    default:
                        usb.bulkOut(this.dataOutEndPoint, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                        break;
                }
                
                // Only the header is parsed; any data in the reply is discarded.
                final OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
                
                if ((null == response) || (response.getMessageType() != messageType) || response.isNackFlagSet()) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Always uses the primary endpoints.
     */
    public boolean sendCommandToDevice(final int messageType, final byte[] payload) throws java.io.IOException {
        return sendCommandToDevice(messageType, payload, 1);
    }
    
    /**
     * Auto-null calls forward to the AutoNullImpl_Blaze built in initFeatures.
     */
    public int getDarkValue() {
        return autonulling.getDarkValue();
    }
    
    public void setDarkValue(int value) {
        autonulling.setDarkValue(value);
    }
    
    public double getSaturationValue() {
        return autonulling.getSaturationValue();
    }
    
    public void setSaturationValue(double value) {
        autonulling.setSaturationValue(value);
    }
    
    public void recordSettings() {
        autonulling.recordSettings();
    }
    
    /**
     * Wavelength calibration calls forward to the WavelengthCalibrationImpl built in initFeatures.
     */
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    public double[] getWavelengths(int index) {
        return wavelength.getWavelengths(index);
    }

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    public void setWavelengths(double[] wavelengths, int index) {
        wavelength.setWavelengths(wavelengths, index);
    }

    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }
    
    /**
     * Single strobe calls forward to SingleStrobeImpl_Blaze; setStrobeEnable does not route
     * through it.
     */
    public double getSingleStrobeCountsToMicros(int counts) {
        return singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    public int getSingleStrobeHigh() throws IOException {
        return singleStrobe.getSingleStrobeHigh();
    }

    public int getSingleStrobeIncrement() {
        return singleStrobe.getSingleStrobeIncrement();
    }

    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    public int getSingleStrobeMaximum() {
        return singleStrobe.getSingleStrobeMaximum();
    }

    public int getSingleStrobeMinimum() {
        return singleStrobe.getSingleStrobeMinimum();
    }

    public void setSingleStrobeHigh(int counts) throws IOException {
        singleStrobe.setSingleStrobeHigh(counts);
    }

    public void setSingleStrobeLow(int counts) throws IOException {
        singleStrobe.setSingleStrobeLow(counts);
    }

    /**
     * Continuous strobe calls forward to ContinuousStrobeImpl_Blaze.
     */
    public double continuousStrobeCountsToMicros(int counts) {
        return continuousStrobe.continuousStrobeCountsToMicros(counts);
    }

    public Integer getContinuousStrobeDelay() {
        return continuousStrobe.getContinuousStrobeDelay();
    }

    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }

    public int getContinuousStrobeDelayMaximum() {
        return continuousStrobe.getContinuousStrobeDelayMaximum();
    }

    public int getContinuousStrobeDelayMinimum() {
        return continuousStrobe.getContinuousStrobeDelayMinimum();
    }

    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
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

    /**
     * GPIO calls forward to GPIOImpl_Blaze; bit numbers and masks are passed through unchanged.
     */
    public BitSet getDirectionBits() throws IOException {
        return gpio.getDirectionBits();
    }

    public BitSet getMuxBits() throws IOException {
        return gpio.getMuxBits();
    }

    public int getNumberOfPins() {
        return gpio.getNumberOfPins();
    }

    public int getTotalGPIOBits() {
        return gpio.getTotalGPIOBits();
    }

    public int getValueBit(int bitNumber) throws IOException {
        return gpio.getValueBit(bitNumber);
    }

    public BitSet getValueBits() throws IOException {
        return gpio.getValueBits();
    }

    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        gpio.setDirectionAllBits(bitSet);
    }

    public void setDirectionBit(int bit, boolean value) throws IOException {
        gpio.setDirectionBit(bit, value);
    }

    public void setDirectionBitmask(short bitmask) throws IOException {
        gpio.setDirectionBitmask(bitmask);
    }

    public void setMuxAllBits(BitSet bitSet) throws IOException {
        gpio.setMuxAllBits(bitSet);
    }

    public void setMuxBit(int bit, boolean value) throws IOException {
        gpio.setMuxBit(bit, value);
    }

    public void setMuxBitmask(short bitmask) throws IOException {
        gpio.setMuxBitmask(bitmask);
    }

    public void setValueAllBits(BitSet bitSet) throws IOException {
        gpio.setValueAllBits(bitSet);
    }

    public void setValueBit(int bit, boolean value) throws IOException {
        gpio.setValueBit(bit, value);
    }

    public void setValueBitmask(short bitmask) throws IOException {
        gpio.setValueBitmask(bitmask);
    }

    /**
     * Trigger delay calls forward to ExternalTriggerDelayImpl_Blaze.
     */
    public void setExternalTriggerDelay(int counts) throws IOException {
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

    /**
     * MAC address calls forward to NetworkConfigureImpl_Blaze; the interface number is passed
     * through unchanged.
     */
    public void writeMACAddress(int iface, String address) throws IOException {
        network.writeMACAddress(iface, address);
    }

    public String readMACAddress(int iface) throws IOException {
        return network.readMACAddress(iface);
    }
    
    /**
     * A newline-separated list of method names with their JVM type descriptors, one
     * "name,descriptor" pair per line, with the constructors listed as <init>.
     */
    private static String __extern__ = "__extern__\n"
      + "<init>,()V\n"
      + "<init>,(I)V\n"
      + "setEndpoints,()V\n"
      + "openSpectrometer,(I)V\n"
      + "getFirmwareVersion,()Ljava/lang/String;\n"
      + "getInfo,(I)Ljava/lang/String;\n"
      + "getInfoBytes,(I)[B\n"
      + "getStatusArray,()[B\n"
      + "initialize,()V\n"
      + "setInfo,(ILjava/lang/String;)V\n"
      + "setInfoBytes,(I[B)V\n"
      + "setIntegrationTime,(I)V\n"
      + "getIrradianceCalibrationFactors,()[D\n"
      + "setIrradianceCalibrationFactors,([D)V\n"
      + "getCollectionArea,()D\n"
      + "hasCollectionArea,()Z\n"
      + "setCollectionArea,(D)V\n"
      + "writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
      + "readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
      + "setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
      + "getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
      + "getNonlinearityCoefficientsSingleChannel,(I)[D\n"
      + "setNonlinearityCoefficientsSingleChannel,([DI)V\n"
      + "setStrobeEnable,(Z)V\n"
      + "readBenchID,()[B\n"
      + "writeBenchID,([B)V\n"
      + "readBenchSerialNumber,()[B\n"
      + "writeBenchSerialNumber,([B)V\n"
      + "readDetectorSerialNumber,()[B\n"
      + "writeDetectorSerialNumber,([B)V\n"
      + "readSlitWidthMicrons,()Ljava/lang/Integer;\n"
      + "writeSlitWidthMicrons,(S)V\n"
      + "readFiberDiameterMicrons,()Ljava/lang/Integer;\n"
      + "writeFiberDiameterMicrons,(S)V\n"
      + "readGrating,()[B\n"
      + "writeGrating,([B)V\n"
      + "readCoating,()[B\n"
      + "writeCoating,([B)V\n"
      + "readFilter,()[B\n"
      + "writeFilter,([B)V\n"
      + "readSpectrum,()V\n"
      + "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
      + "queryDevice,(I[B)[B\n"
      + "sendCommandToDevice,(I[BI)Z\n"
      + "sendCommandToDevice,(I[B)Z\n"
      + "getDarkValue,()I\n"
      + "setDarkValue,(I)V\n"
      + "getSaturationValue,()D\n"
      + "setSaturationValue,(D)V\n"
      + "recordSettings,()V\n"
      + "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
      + "getWavelengths,(I)[D\n"
      + "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
      + "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
      + "setWavelengths,([DI)V\n"
      + "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
      + "getSingleStrobeCountsToMicros,(I)D\n"
      + "getSingleStrobeHigh,()I\n"
      + "getSingleStrobeIncrement,()I\n"
      + "getSingleStrobeLow,()I\n"
      + "getSingleStrobeMaximum,()I\n"
      + "getSingleStrobeMinimum,()I\n"
      + "setSingleStrobeHigh,(I)V\n"
      + "setSingleStrobeLow,(I)V\n"
      + "continuousStrobeCountsToMicros,(I)D\n"
      + "getContinuousStrobeDelay,()Ljava/lang/Integer;\n"
      + "getContinuousStrobeDelayIncrement,(I)I\n"
      + "getContinuousStrobeDelayMaximum,()I\n"
      + "getContinuousStrobeDelayMinimum,()I\n"
      + "setContinuousStrobeDelay,(I)V\n"
      + "setContinuousModeType,(Z)V\n"
      + "setDelayAfterIntegration,(I)V\n"
      + "getContinuousModeType,()Z\n"
      + "getDelayAfterIntegration,()I\n"
      + "setContinuousEnable,(Z)V\n"
      + "getContinuousEnable,()Z\n"
      + "getDirectionBits,()Ljava/util/BitSet;\n"
      + "getMuxBits,()Ljava/util/BitSet;\n"
      + "getNumberOfPins,()I\n"
      + "getTotalGPIOBits,()I\n"
      + "getValueBit,(I)I\n"
      + "getValueBits,()Ljava/util/BitSet;\n"
      + "setDirectionAllBits,(Ljava/util/BitSet;)V\n"
      + "setDirectionBit,(IZ)V\n"
      + "setDirectionBitmask,(S)V\n"
      + "setMuxAllBits,(Ljava/util/BitSet;)V\n"
      + "setMuxBit,(IZ)V\n"
      + "setMuxBitmask,(S)V\n"
      + "setValueAllBits,(Ljava/util/BitSet;)V\n"
      + "setValueBit,(IZ)V\n"
      + "setValueBitmask,(S)V\n"
      + "setExternalTriggerDelay,(I)V\n"
      + "getExternalTriggerDelay,()Ljava/lang/Integer;\n"
      + "triggerDelayCountsToMicroseconds,(I)D\n"
      + "getExternalTriggerDelayMinimum,()I\n"
      + "getExternalTriggerDelayMaximum,()I\n"
      + "getExternalTriggerDelayIncrement,()I\n"
      + "writeMACAddress,(ILjava/lang/String;)V\n"
      + "readMACAddress,(I)Ljava/lang/String;\n";
}
