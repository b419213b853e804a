/*
 * Drives one USB spectrometer by exchanging OceanBinaryProtocolMessage frames over bulk endpoints,
 * and exposes the base spectrometer API together with calibration, temperature-control and
 * light-source features. Opening the device fixes the detector geometry and integration-time
 * limits, opens the USB device, and then builds the feature objects that the many interface
 * methods delegate to. Every exchange with the device goes through queryDevice,
 * sendCommandToDevice or requestSpectrum, which hold the in lock and then the out lock so that
 * each request is paired with its own reply. The numbered info slots map serial-number and
 * coefficient storage onto specific message types, with coefficients carried as text on the API
 * side and as four float bytes on the wire.
 */
package com.ralvadex.omnidriver.spectrometer.ventana;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.lightsource.LightSource;
import com.ralvadex.omnidriver.features.lightsource.LightSourceGUIProvider;
import com.ralvadex.omnidriver.features.lightsource.LightSourceImpl;
import com.ralvadex.omnidriver.features.lightsource.LightSourceImpl_Ventana;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_Ventana;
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
import java.util.Vector;

/**
 * 
 * This class contains the routines to communicate with a Ventana spectrometer
 * and get the current spectrum.
 * 
 */
public class Ventana extends USBSpectrometer implements WavelengthCalibrationProvider,
NonlinearityCorrectionProvider,
StrayLightCorrection,
ThermoElectric,
OceanBinaryProtocolProvider,
LightSource {

    /**
     * Static, so all instances share these 64 slots; getScoreboard hands this same array to the
     * superclass.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    private WavelengthCalibrationGUIProvider wavelength;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private StrayLightCorrectionGUIProvider strayLight;
    private ThermoElectricGUIProvider tec;
    private LightSource laser;
    /**
     * USB endpoint addresses: by the USB convention bit 7 marks an IN endpoint, so 0x01 is OUT
     * endpoint 1 and 0x82 is IN endpoint 2.
     */
    private static final short DATA_OUT = 0x01;
    private static final short DATA_IN = (short)0x82;
    /**
     * Used both as the descriptors' maximum packet size and as the extra allowance in pipeSize.
     */
    private static final short MAX_PACKET_SIZE = 64;

    /**
     * Claims the next USB device not already in use; setEndpoints runs first so the endpoint
     * fields are set before the open path can send anything.
     */
    public Ventana() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception usbel) {
            // Callers only ever see IOException here: an IOException is rethrown unchanged, and
            // any other exception is wrapped as its cause.
            throw (usbel instanceof IOException) ? (IOException) usbel : new IOException(usbel);
        }

    }

    /**
     * Opens the device at the given index; unlike the no-argument constructor, exceptions other
     * than IOException are not wrapped.
     */
    public Ventana(int index) throws IOException {
        super(false);
        setEndpoints();
        openSpectrometer(index);
    }

    /**
     * The arguments follow the USB endpoint descriptor layout (length 7, descriptor type 5,
     * address, attributes 2 for bulk, max packet 64, interval 0).
     */
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        // The high-speed and low-speed IN descriptors both point at the same address 0x82, so
        // spectra and command replies arrive on one pipe, which is why the in/out locks must keep
        // exchanges from interleaving.
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    @Override
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    @Override
    public void openSpectrometer(int index) throws IOException {
        // Fixed device limits: with increment 1000 and base 1, setIntegrationTime accepts 22000 to
        // 60000000 in steps of 1000.
        this.integrationTimeMinimum = 22000;
        this.integrationTimeMaximum = 60000000;
        this.integrationTimeIncrement = 1000;
        this.integrationTimeBase = 1;
        this.numberOfCCDPixels = 1024;
        this.numberOfDarkCCDPixels = 0;
        this.maxIntensity = 65535;
        // Two bytes per pixel plus 64 spare bytes: 1024 * 2 + 64 = 2112 bytes, which is also the
        // size of rawData.
        this.pipeSize = numberOfCCDPixels * 2 + MAX_PACKET_SIZE;
        this.rawData = new byte[pipeSize];
        this.channelIndex = 0;
        this.channels = new SpectrometerChannel[1];
        this.channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(),channelIndex);
        this.numChannels = 1;
        // productID must be set before usb.openDevice, which selects the device by vendor ID,
        // product ID and index.
        productID = (short)0x5000;
        stabilityScan = true;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;
        // Features are built only after openDevice because their constructors may already talk to
        // the device; finishConstruction runs last, once channels and features exist.
        initFeatures(usb);
        this.finishConstruction();
    }

    /**
     * Wavelength, nonlinearity and stray-light features are always created and registered;
     * temperature control and light source are probed and kept only if the device answers, leaving
     * tec or laser null otherwise, which later methods test.
     */
    private void initFeatures(USBInterface usb) throws IOException {
        this.wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) this.wavelength);
        this.nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) this.nonlinearity);
        this.strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, (StrayLightCorrectionImpl) this.strayLight);
        try {
            // Reading the temperature acts as a probe: if it throws IOException, the catch leaves
            // tec null.
            ThermoElectricGUIProvider tempTEC = new ThermoElectricImpl_Ventana(this, usb, 10.0, 25.0, 1.0);
            tempTEC.getDetectorTemperatureCelsius();
            tec = tempTEC;
            featureMap.put(ThermoElectricImpl.class, (ThermoElectricImpl) tec);
            // Applies a 10.0 °C set point after registration; an IOException here also lands in
            // the catch and sets tec to null.
            this.tec.setDetectorSetPointCelsius(10.0);
        } catch (IOException ioe) {
            tec = null;
        }
        try{
            // The light source is kept and registered only when the device reports at least one
            // module; a zero count or an IOException leaves laser null.
            LightSourceGUIProvider tempLaser = new LightSourceImpl_Ventana(this,usb);
            int count = tempLaser.getLightSourceModuleCount();
            if (count > 0){
                laser = tempLaser;
                featureMap.put(LightSourceImpl.class, (LightSourceImpl)laser);
            }else{
                laser = null;
            }
        }catch(IOException ioe){
            laser = null;
        }

    }

    /**
     * Returns the raw reply to message type 0x0100, or null when queryDevice rejects the reply;
     * getInfo treats null as empty.
     */
    protected byte[] readSerialNumber() throws IOException {
        byte[] data = queryDevice(0x0100, null);
        return data;
    }

    protected void writeSerialNumber(byte[] sn) throws IOException {
        // Sends only the bytes before the first zero byte, e.g. {'A','B',0,'C'} sends the two
        // bytes "AB"; a reply that is NACKed or of the wrong type becomes an IOException.
        int len = 0;
        for (; len < sn.length && 0 != sn[len]; len++) {
        }
        byte[] buf = new byte[len];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = sn[i];
        }
        boolean success = sendCommandToDevice(0x0110, buf);
        if (false == success) {
            throw new IOException("Failed to set serial number.");
        }
    }

    /**
     * Asks for one coefficient by sending its order as a single immediate byte with message type
     * 0x180101.
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        float retval;
        int temp;
        byte[] data = queryDevice(0x180101, new byte[]{(byte) order});
        // A missing or short reply gives defaults instead of an error: 1.0 for order 1 and 0.0 for
        // every other order, so a device without stored data reads as 0, 1, 0, 0.
        if (null == data || data.length < 4) {
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }
        // Combines the four reply bytes, passed last to first, into an int and reinterprets those
        // bits as an IEEE 754 float.
        temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        retval = Float.intBitsToFloat(temp);
        return retval;
    }

    /**
     * raw is ASCII text of a float such as "1.5"; text that Float.parseFloat cannot read throws
     * NumberFormatException before anything is sent.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
        float f;
        byte[] data = new byte[5];
        // Each byte becomes one char, so only ASCII input survives unchanged.
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        // Five bytes: the order, then the float bits low byte first; five bytes is at most 16, so
        // sendCommandToDevice sends them as immediate data.
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        boolean success = sendCommandToDevice(0x180111, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Same decode and defaults (1.0 for order 1, else 0.0) as readWavelengthCoeff, but with
     * message type 0x181101.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        float retval;
        int temp;
        byte[] data = queryDevice(0x181101, new byte[]{(byte) order});
        if (null == data || data.length < 4) {
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }
        temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        retval = Float.intBitsToFloat(temp);
        return retval;
    }

    /**
     * Same text-to-float encoding as writeWavelengthCoeff, sent with message type 0x181111.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
        float f;
        byte[] data = new byte[5];
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        boolean success = sendCommandToDevice(0x181111, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Unlike the other coefficient readers, a missing or short reply always defaults to 0.0
     * whatever the order.
     */
    protected float readStrayLightCoeff(int order) throws IOException {
        float retval;
        int temp;
        byte[] data = queryDevice(0x182101, new byte[]{(byte) order});
        if (null == data || data.length < 4) {
            return 0.0f;
        }
        temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        retval = Float.intBitsToFloat(temp);
        return retval;
    }

    /**
     * Same text-to-float encoding as the other coefficient writers, sent with message type
     * 0x182111; getInfoBytes and setInfoBytes only use order 0.
     */
    protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {
        float f;
        byte[] data = new byte[5];
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        boolean success = sendCommandToDevice(0x182111, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Formats the first two reply bytes in hex as "second.first", e.g. bytes {0x0A, 0x02} give
     * "2.a"; a null reply or one of at most one byte gives an empty string.
     */
    @Override
    public String getFirmwareVersion() throws IOException {
        String retval;
        byte[] payload = queryDevice(0x0090, null);
        if (null == payload || payload.length <= 1) {
            return new String();
        }
        retval = Integer.toHexString(payload[1] & 0xFF) + "."
                + Integer.toHexString(payload[0] & 0xFF);
        return retval;
    }

    /**
     * Turns the slot's bytes into a string, one char per byte, stopping at the first zero byte; a
     * null result becomes an empty string.
     */
    @Override
    public String getInfo(int slot) throws IOException {
        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }
        String retval = new String();
        for (int i = 0; i < bytes.length && bytes[i] != 0; i++) {
            retval += (char) bytes[i];
        }
        return retval;
    }

    /**
     * Slot map: 0 serial number, 1-4 wavelength orders 0-3, 5 stray-light coefficient, 6-13
     * nonlinearity orders 0-7, 14 a constant, and any other slot "0.0".
     */
    @Override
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
                // Coefficients are returned as ASCII text from Float.toString, e.g. 1.0f becomes
                // "1.0", matching the text that the write methods parse.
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
                // Fixed reply; setInfoBytes accepts slot 14 and ignores it.
                retval = "7".getBytes("US-ASCII");
                break;
            // Unknown slots read as "0.0" here, while setInfoBytes throws for them.
            default:
                retval = Float.toString(0.0f).getBytes("US-ASCII");
        }
        return retval;
    }

    /**
     * Always returns an empty array; no status message is sent.
     */
    @Override
    public byte[] getStatusArray() throws IOException {
        byte[] retval = new byte[0];
        return retval;
    }

    /**
     * Does nothing; all setup happens in openSpectrometer.
     */
    @Override
    public void initialize() throws IOException {
    }

    /**
     * Sends only the spectrum request (message type 0x101000) and does not wait for a reply; the
     * spectrum itself is read separately through readSpectrum.
     */
    @Override
    protected void requestSpectrum() throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(0x101000);
        byte[] stream = request.toByteStream();
        // Same in-then-out lock order as every other exchange in this class; keeping one order
        // avoids deadlock between threads.
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
            }
        }
    }

    /**
     * Converts the text to US-ASCII bytes, so characters outside ASCII reach the device altered.
     */
    @Override
    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * Mirrors the slot map of getInfoBytes, with the value arriving as ASCII text that the
     * coefficient writers parse.
     */
    @Override
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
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
            // Accepted and ignored, so writing back the value read from slot 14 does not fail.
            case 14:
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Clamps, rounds down and scales the requested time, sends it with message type 0x110110, and
     * records it only if the device acknowledges.
     */
    @Override
    public void setIntegrationTime(int intTime) throws IOException {
        // Compares the raw request with the stored time, before clamping or rounding.
        if (intTime == integrationTime) {
            return;
        }
        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        // Rounds down to the increment: with the limits openSpectrometer sets, 123456 becomes
        // 123000, and 5000 is first clamped up to 22000.
        intTime -= intTime % getIntegrationTimeIncrement();
        int requestedTime = intTime;
        intTime /= getIntegrationTimeBase();
        byte[] iData = new byte[4];
        // The scaled time goes out low byte first as four immediate bytes.
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

        boolean success = sendCommandToDevice(0x110110, iData);
        if (false == success) {
            throw new IOException("Failed to set integration time.");

        }
        // Stores the rounded time from before division by the base, and only after a successful
        // reply, so a failed command leaves the old value.
        integrationTime = requestedTime;
    }

    /**
     * Parses the whole raw buffer as one message and turns its data into 16-bit pixel counts,
     * clamping any count at or above the saturation value and setting the spectrum's saturated
     * flag.
     */
    @Override
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        byte zero = (byte) 0x00;
        double saturationValue;
        byte LSB, MSB;
        int pixel;
        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");
        saturationValue = getMaxIntensity();
        spec.setSaturated(false);
        OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
        byte[] data = obp.getData();
        // Stops at whichever is shorter, the spectrum array or half the data length, so a short
        // reply leaves the remaining pixels unchanged.
        for (int i = 0; i < spectrum.length && i < (data.length / 2); i++) {
            LSB = data[2 * i];
            MSB = data[2 * i + 1];
            // Each pixel is two bytes, low byte first: LSB 0x34 and MSB 0x12 give 0x1234 = 4660;
            // the 0xFFFF mask keeps the value unsigned.
            pixel = (ByteRoutines.makeDWord(zero, zero, MSB, LSB) & 0xFFFF);
            spectrum[i] = pixel;
            // With maxIntensity 65535 as set in openSpectrometer, only a pixel with both bytes
            // 0xFF is flagged as saturated.
            if (pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int) saturationValue;
            }

            spectrum[i] = pixel;
        }
        return spec;
    }

    /**
     * Wavelength, nonlinearity and stray light are always listed; temperature control and light
     * source are listed only when initFeatures kept them.
     */
    @Override
    public GUIProvider[] getGUIFeatures() {
        Vector features = new Vector();
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(strayLight);
        if (null != tec) {
            features.add(tec);
        }
        if (null != laser){
            features.add(laser);
        }
        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }

    /**
     * Strobe is mapped onto lamp 0 of light-source module 0; without a light source the call does
     * nothing and does not throw.
     */
    @Override
    public void setStrobeEnable(boolean strobe) throws IOException {
        if (null != laser){
            laser.setLightSourceEnable(0, 0, strobe);
        }
    }

    /**
     * sends a message to the spectrometer and reads its response
     *
     * @param messageType the message type to send
     * @param payload the data to send with the message, or null
     * @return the data of the response, or null if the response does not match
     * the request or was not acknowledged
     * @throws IOException if the communication with the device fails
     */
    @Override
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        // Holds both locks from send to final read so that no other exchange can take this reply.
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        if (null != payload) {
            // Payloads of up to 16 bytes travel as immediate data in the message; longer ones go
            // as a separate payload.
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }

        byte[] stream = request.toByteStream();

        OceanBinaryProtocolMessage response = null;

        // Holds in and then out, the same order used by sendCommandToDevice, requestSpectrum and
        // the spectrum readers.
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer = new byte[64];
                byte[] fullBuffer = null;
                // Reads one 64-byte packet, which holds the header and, for short replies, the
                // whole message.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                try {
                    response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
                } catch (IllegalArgumentException afe) {
                    throw new IOException("Failed to query device.", afe);
                }
                // A reply of a different message type or one with the NACK flag set yields null,
                // the contract callers such as readWavelengthCoeff check.
                if (null == response || response.getMessageType() != messageType
                        || response.isNackFlagSet()) {
                    return null;
                }
                // read the rest of the message if it did not fit in the first packet
                int bytesToRead = response.getBytesRemaining() - 20;
                // Any bytes beyond the first packet are read and appended after the 64 header
                // bytes: if getBytesRemaining returns 100, 80 more are read, giving 144 bytes.
                if (bytesToRead > 0) {
                    fullBuffer = new byte[bytesToRead + headerBuffer.length];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    byte[] extended = new byte[bytesToRead];
                    usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                } else {
                    fullBuffer = headerBuffer;
                }
                // This second parse covers the whole buffer and is not wrapped, so an
                // IllegalArgumentException from it reaches the caller unchanged.
                response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
            }
        }
        if (null != response) {
            return response.getData();
        }
        return null;
    }

    /**
     * Sends a command with the ACK-requested flag and reads a single 64-byte reply; endpoint
     * number 2 selects the secondary endpoint pair and any other number selects the primary pair.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload,
                                       int endPointNumber) throws IOException {
        byte[] rawResponse = new byte[64];
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        // Asks the device to acknowledge, so the reply header can be checked for type and NACK.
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
                byte[] stream = request.toByteStream();

                // Only the header of the reply is parsed; no data beyond the first packet is read.
                switch (endPointNumber) {
                    case 2:
                        usb.bulkOut(dataOutEndPoint2, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
                        break;
                    default:
                        usb.bulkOut(dataOutEndPoint, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                        break;
                }
                // Returns true only when the reply has the same message type and no NACK flag; a
                // parse failure from the header surfaces as IllegalArgumentException, not
                // IOException.
                OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
                if (null == response || response.getMessageType() != messageType
                        || response.isNackFlagSet()) {
                    return false;
                }
                return true;
            }
        }

    }

    /**
     * Every command in this class goes through this overload, which selects the primary endpoints
     * with endpoint number 1.
     */
    @Override
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        return sendCommandToDevice(messageType, payload, 1);

    }

    /** Requests and reads a spectrum under the locks, so no query's reply comes between them. */
    @Override
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        synchronized (in) {
            synchronized (out) {
                return super.getSpectrum(spectrum);
            }
        }
    }

    /**
     * Takes the same locks as the query methods; Java monitors are reentrant, so calling this
     * while getSpectrum already holds them does not block.
     */
    @Override
    public void readSpectrum() throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }

    }

    /**
     * Same locking as readSpectrum() so a reply read into data cannot be interleaved with a
     * command exchange.
     */
    @Override
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     * The wavelength methods below delegate to the object built in initFeatures; calling them
     * before the device is opened finds the field still null.
     */
    @Override
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    @Override
    public double[] getWavelengths(int index) {
        return wavelength.getWavelengths(index);
    }

    @Override
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    @Override
    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    @Override
    public void setWavelengths(double[] wavelengths, int index) {
        wavelength.setWavelengths(wavelengths, index);
    }

    @Override
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    /**
     * The nonlinearity methods below delegate to the object built in initFeatures and need the
     * device to be opened first.
     */
    @Override
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }

    @Override
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    @Override
    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        nonlinearity.setNonlinearityCoefficients(coefficients);
    }

    @Override
    public Coefficients[] getNonlinearityCoefficients() {
        return nonlinearity.getNonlinearityCoefficients();
    }

    @Override
    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    @Override
    public void setNonlinearityCoefficientsSingleChannel(double[] nonlinearities, int channelIndex) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, channelIndex);
    }

    /**
     * The stray-light methods below delegate to the object built in initFeatures and need the
     * device to be opened first.
     */
    @Override
    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients) throws IOException {
        strayLight.writeStrayLightCoefficientToSpectrometer(coefficients);
    }

    @Override
    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
        return strayLight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }

    @Override
    public void setStrayLightCorrectionCoefficient(Coefficients[] coefficients) {
        strayLight.setStrayLightCorrectionCoefficient(coefficients);
    }

    @Override
    public Coefficients[] getStrayLightCorrectionCoefficient() {
        return strayLight.getStrayLightCorrectionCoefficient();
    }

    @Override
    public double getStrayLight(int index) {
        return strayLight.getStrayLight(index);
    }

    @Override
    public void setStrayLight(double strayLight, int index) {
        this.strayLight.setStrayLight(strayLight, index);
    }

    /**
     * Both saturation-intensity methods always throw UnsupportedOperationException.
     */
    @Override
    public int getSaturationIntensity() {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public boolean setSaturationIntensity(int saturationIntensity, String key) {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * Each temperature method delegates when initFeatures kept a temperature controller and throws
     * UnsupportedOperationException otherwise.
     */
    @Override
    public void setTECEnable(boolean enable) throws IOException {
        if (null != tec) {
            tec.setTECEnable(enable);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public Boolean getTECEnable() {
        if (null != tec) {
            return tec.getTECEnable();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * Fan control always throws UnsupportedOperationException, whatever features were found.
     */
    @Override
    public void setFanEnable(boolean enable) throws IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public Boolean getFanEnable() {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public double getDetectorTemperatureCelsius() throws IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureSetPointCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public void setDetectorSetPointCelsius(double point) throws IOException {
        if (null != tec) {
            tec.setDetectorSetPointCelsius(point);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public Double getDetectorSetPointCelsius() {
        if (null != tec) {
            return tec.getDetectorSetPointCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getSetPointMinimumCelsius() {
        if (null != tec) {
            return tec.getSetPointMinimumCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getSetPointMaximumCelsius() {
        if (null != tec) {
            return tec.getSetPointMaximumCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getSetPointIncrementCelsius() {
        if (null != tec) {
            return tec.getSetPointIncrementCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * Saving the temperature-control state is reported as disabled, and saveTECState always throws
     * UnsupportedOperationException.
     */
    @Override
    public boolean isSaveTECStateEnabled() {
        return false;
    }

    @Override
    public void saveTECState() throws IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * The count queries return 0 when no light source was found, so callers can probe without
     * catching an exception.
     */
    @Override
    public int getLightSourceModuleCount() throws IOException{
        if (null != laser){
            return laser.getLightSourceModuleCount();
        }else{
            return 0;
        }
    }

    @Override
    public int getLightSourceCount(int moduleIndex) throws IOException{
        if (null != laser){
            return laser.getLightSourceCount(moduleIndex);
        } else{
            return 0;
        }
    }

    /**
     * Unlike the count queries, setting or reading a lamp's state or intensity throws
     * UnsupportedOperationException when no light source was found.
     */
    @Override
    public void setLightSourceEnable(int moduleIndex, int lampIndex, boolean enable) throws IOException{
        if (null!=laser){
            laser.setLightSourceEnable(moduleIndex, lampIndex, enable);
            return;
        }
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public boolean getLightSourceEnable(int moduleIndex,int lampIndex) throws IOException{
        if (null!=laser){
            return laser.getLightSourceEnable(moduleIndex, lampIndex);
        }
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public void setLightSourceIntensity(int moduleIndex,int lampIndex, double intensity) throws IOException{
        if (null!=laser){
            laser.setLightSourceIntensity(moduleIndex, lampIndex, intensity);
            return;
        }
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public double getLightSourceIntensity(int moduleIndex,int lampIndex) throws IOException{
        if (null!=laser){
            return laser.getLightSourceIntensity(moduleIndex, lampIndex);
        }
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * After a header line, each line holds a constructor or method name of this class and its JVM
     * type descriptor, separated by a comma.
     */
    private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nsetEndpoints,()V\nopenSpectrometer,(I)V\ngetFirmwareVersion,()Ljava/lang/String;\ngetInfo,(I)Ljava/lang/String;\ngetInfoBytes,(I)[B\ngetStatusArray,()[B\ninitialize,()V\nsetInfo,(ILjava/lang/String;)V\nsetInfoBytes,(I[B)V\nsetIntegrationTime,(I)V\ngetGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\nsetStrobeEnable,(Z)V\nqueryDevice,(I[B)[B\nsendCommandToDevice,(I[BI)Z\nsendCommandToDevice,(I[B)Z\nreadSpectrum,()V\ngetWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetWavelengths,(I)[D\nreadWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nsetWavelengths,([DI)V\nwriteWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nwriteNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetNonlinearityCoefficientsSingleChannel,(I)[D\nsetNonlinearityCoefficientsSingleChannel,([DI)V\nwriteStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetStrayLight,(I)D\nsetStrayLight,(DI)V\ngetSaturationIntensity,()I\nsetSaturationIntensity,(ILjava/lang/String;)Z\nsetTECEnable,(Z)V\ngetTECEnable,()Ljava/lang/Boolean;\nsetFanEnable,(Z)V\ngetFanEnable,()Ljava/lang/Boolean;\ngetDetectorTemperatureCelsius,()D\ngetDetectorTemperatureSetPointCelsius,()D\nsetDetectorSetPointCelsius,(D)V\ngetDetectorSetPointCelsius,()Ljava/lang/Double;\ngetSetPointMinimumCelsius,()D\ngetSetPointMaximumCelsius,()D\ngetSetPointIncrementCelsius,()D\nisSaveTECStateEnabled,()Z\nsaveTECState,()V\ngetLightSourceModuleCount,()I\ngetLightSourceCount,(I)I\nsetLightSourceEnable,(IIZ)V\ngetLightSourceEnable,(II)Z\nsetLightSourceIntensity,(IID)V\ngetLightSourceIntensity,(II)D\n";
}
