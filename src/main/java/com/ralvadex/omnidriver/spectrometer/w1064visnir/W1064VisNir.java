/*
 * Drives one W1064VisNir spectrometer over USB by exchanging Ocean Binary Protocol messages on the
 * endpoints that setEndpoints defines. Construction defines those endpoints, opens a device, fills
 * in fixed detector limits and creates the calibration, correction and optional thermoelectric
 * feature objects that most later interface calls delegate to. Settings such as serial number,
 * coefficients and integration time go through queryDevice, which returns the response data, or
 * sendCommandToDevice, which only reports whether the device acknowledged. Every USB exchange in
 * this class holds the monitor on in and then the one on out, so calls from different threads run
 * one at a time. formatData unpacks the spectrum from the message data as two-byte pixels.
 */
package com.ralvadex.omnidriver.spectrometer.w1064visnir;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_W1064VisNir;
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

/** Class to represent a W1064VisNir spectrometer attached to a USB interface.
 */
public class W1064VisNir extends USBSpectrometer
        implements WavelengthCalibrationProvider, NonlinearityCorrectionProvider,
                StrayLightCorrection,
                ThermoElectric,
                OceanBinaryProtocolProvider
{
    /**
     * Static and returned from getScoreboard, so every W1064VisNir instance shares this one array
     * of 64 slots.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    /**
     * Feature objects created in initFeatures. The three calibration fields are never reassigned
     * afterwards, so the delegating methods below rely on openSpectrometer having finished.
     */
    private WavelengthCalibrationGUIProvider wavelength;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private StrayLightCorrectionGUIProvider strayLight;
    /**
     * Null when the temperature probe in initFeatures failed. Every TEC accessor checks this field
     * before delegating.
     */
    private ThermoElectricGUIProvider tec;

    private static final short DATA_OUT = 0x0001;
    /**
     * The two in-endpoint descriptors in setEndpoints both use this address, so
     * highSpeedInEndPoint1 and lowSpeedInEndPoint read from the same endpoint.
     */
    private static final short DATA_IN = (short) 0x82;
    /**
     * Used as the descriptor packet size, as the size of each first response read, and as the
     * extra room in pipeSize.
     */
    private static final short MAX_PACKET_SIZE = 64;
    /** Creates a new instance and opens the next unclaimed spectrometer.
     * @throws java.io.IOException If the superclass construction or opening fails.
     */
    public W1064VisNir() throws IOException {
        // Passing false defers opening, so that setEndpoints can run before any device is opened.
        super(false); // don't scan yet.
        try{
            // Must come before opening, because openSpectrometer reaches initFeatures, which
            // queries the device through these endpoints.
            setEndpoints();
            openNextUnclaimedUSB();
        }catch(Exception e) {
            // Keeps the constructor's declared contract by passing IOExceptions through unchanged
            // and wrapping any other exception, such as a runtime one, as the cause of a new
            // IOException.
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        }

    }

    /** Creates a new instance.
     * @param index the index of this spectrometer in its list of peers.
     * @throws java.io.IOException If it fails to open the USB.
     */
    public W1064VisNir(int index) throws IOException {
        super(false); // don't scan yet.
        // Unlike the no-argument constructor, an exception other than IOException escapes here
        // without being wrapped.
        setEndpoints();
        openSpectrometer(index);
    }

    /**
     * Initializes the endpoints.
     */
    public void setEndpoints() {
        // Requests and commands are written here. The descriptors differ only in the address
        // field: DATA_OUT for writes and DATA_IN for reads.
        dataOutEndPoint =
                new USBEndpointDescriptor
                ((byte)7,
                (byte)5,
                DATA_OUT,
                (byte)2,
                MAX_PACKET_SIZE,
                (byte)0 // interval
                );
        highSpeedInEndPoint1 =
                new USBEndpointDescriptor
                ((byte)7,
                (byte)5,
                DATA_IN,
                (byte)2,
                MAX_PACKET_SIZE,
                (byte)0
                );
        lowSpeedInEndPoint =
                new USBEndpointDescriptor
                ((byte)7,
                (byte)5,
                DATA_IN,
                (byte)2,
                MAX_PACKET_SIZE,
                (byte)0
                );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Spectrometer[] getScoreboard() { return scoreboard; }

    /**
     * {@inheritDoc}
     */
    public void openSpectrometer(int index) throws IOException {

        // Initialize variables.

        integrationTimeMinimum = 1;
        // 16777215 is the largest value that fits in 24 bits.
        integrationTimeMaximum = 16777215;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        // These limits must be set before openDevice and initFeatures, since the buffers below are
        // sized from them.
        numberOfCCDPixels = 640;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        // Room for 640 two-byte pixels plus one extra packet: 640 * 2 + 64 = 1344 bytes.
        pipeSize = numberOfCCDPixels * 2 + MAX_PACKET_SIZE;
        rawData =
                new byte[pipeSize];
        // This spectrometer has one channel.
        channelIndex = 0;
        channels = new SpectrometerChannel[1];
        // The single channel starts with a fresh Coefficients object. The feature objects created
        // later manage the calibration values.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        numChannels = 1;
        productID = 0x5002;
        stabilityScan = true;
        // vendorID is not assigned in this class and comes from the superclass. index selects
        // among devices that match the vendor and product pair.
        usb.openDevice(vendorID,
                productID,
                index);
        deviceIndex = index;

        // Runs only after the device is open, because the feature constructors and the TEC probe
        // talk over usb.
        initFeatures(usb);
        finishConstruction();
    }

    /**
     * Instantiates the applicable features, if any, for this spectrometer.
     * @param usb The interface to use to communicate with the device.
     * @throws java.io.IOException
     */
    private void initFeatures(USBInterface usb) throws IOException {
        wavelength = new WavelengthCalibrationImpl(usb, this);
        // Each feature is stored under its implementation class, so code that looks features up in
        // featureMap must use that class as the key.
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl)wavelength);
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl)nonlinearity);
        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, (StrayLightCorrectionImpl)strayLight);

        try {
            // The three numeric arguments are passed to the TEC implementation as given; the set
            // point of 1.0 applied below uses the same value as the last one.
            final ThermoElectricGUIProvider tempTEC =
                    new ThermoElectricImpl_W1064VisNir(this, usb, 0.0, 6.0, 1.0);
            // try reading the temperature; the TEC is left out if this fails
            tempTEC.getDetectorTemperatureCelsius();
            // The TEC is registered only after a temperature read succeeds. An IOException from
            // that read or from setting the initial set point clears tec, which hides the TEC from
            // getGUIFeatures and makes its accessors throw UnsupportedOperationException.
            tec = tempTEC;
            featureMap.put(ThermoElectricImpl.class, (ThermoElectricImpl)tec);
            tec.setDetectorSetPointCelsius(1.0);
        } catch (IOException ioe) {
            tec = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected byte[] readSerialNumber() throws IOException {
        // Returns null when the device rejects the query or answers with another message type.
        // getInfo turns that null into an empty string.
        byte[] data = queryDevice(0x000100, null);
        return data;
    }

    /**
     * {@inheritDoc}
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {
        int len = 0;
        // Finds the length up to the first zero byte. For {'A','B',0,'C'}, len ends at 2 and only
        // "AB" is sent. An empty array sends an empty payload.
        for (; len < sn.length && 0 != sn[len]; ++len);
        byte[] buf = new byte[len];
        for (int i=0; i<len; ++i) buf[i] = sn[i];
        boolean success =
                sendCommandToDevice(0x000110, buf);
        if (false == success) throw new IOException("Failed to set serial number.");
    }

    /**
     * {@inheritDoc}
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        // The order byte is the only request data. The reply holds the coefficient's float bits in
        // four bytes.
        final byte[] data =
                queryDevice(0x180101, new byte[]{(byte)order});
        if (null != data && data.length >= 4) {
            final int temp =
                    ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            final float retval = Float.intBitsToFloat(temp);
            return retval;
        }
        // When the query fails or returns fewer than 4 bytes, order 1 falls back to 1.0 and every
        // other order to 0.
        switch (order) {
        case 1:
            return (float)1.0;
        default:
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
        final byte[] data = new byte[5];
        String str = new String();
        // raw holds the coefficient as ASCII text. Each byte becomes one char, and
        // Float.parseFloat then turns, for example, the bytes of "1.5" into 1.5f. Non-numeric text
        // throws NumberFormatException.
        for (int i=0; i<raw.length; ++i) {
            str = str + (char)raw[i];
        }
        float f = Float.parseFloat(str);
        final int fbytes = Float.floatToRawIntBits(f);
        // Message layout: the order byte first, then the float bits in the reverse of the order
        // readWavelengthCoeff combines them in, so a write followed by a read returns the same
        // float.
        data[0] = (byte)order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        final boolean success =
                        sendCommandToDevice(0x180111, data);
        if (false == success) throw new IOException("Failed to write wavelength coefficient.");
    }

    /**
     * {@inheritDoc}
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        // Same request layout and fallback as readWavelengthCoeff, but with the message type used
        // for nonlinearity coefficients.
        final byte[] data =
                queryDevice(0x181101, new byte[]{(byte)order});
        if (null != data && data.length >= 4) {
            final int temp =
                    ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            final float retval = Float.intBitsToFloat(temp);
            return retval;
        }
        switch (order) {
        case 1:
            return (float)1.0;
        default:
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
        // Same text-to-float encoding as writeWavelengthCoeff, sent with the nonlinearity message
        // type.
        final byte[] data = new byte[5];
        String str = new String();
        for (int i=0; i<raw.length; ++i) {
            str = str + (char)raw[i];
        }
        float f = Float.parseFloat(str);
        final int fbytes = Float.floatToRawIntBits(f);
        data[0] = (byte)order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        final boolean success =
                        sendCommandToDevice(0x181111, data);
        if (false == success) throw new IOException("Failed to write wavelength coefficient.");
    }

    /**
     * {@inheritDoc}
     */
    protected float readStrayLightCoeff(int order) throws IOException {
        // Same decoding as the other coefficient reads, but a failed or short reply gives 0 for
        // every order, including order 1.
        final byte[] data =
                queryDevice(0x183101, new byte[]{(byte)order});
        if (null != data && data.length >= 4) {
            final int temp =
                    ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            final float retval = Float.intBitsToFloat(temp);
            return retval;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {
        // Same text-to-float encoding as writeWavelengthCoeff, sent with the stray-light message
        // type. getInfoBytes and setInfoBytes only use order 0.
        final byte[] data = new byte[5];
        String str = new String();
        for (int i=0; i<raw.length; ++i) {
            str = str + (char)raw[i];
        }
        float f = Float.parseFloat(str);
        final int fbytes = Float.floatToRawIntBits(f);
        data[0] = (byte)order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
        final boolean success =
                        sendCommandToDevice(0x183111, data);
        if (false == success) throw new IOException("Failed to write wavelength coefficient.");
    }

    /**
     * {@inheritDoc}
     */
    public String getFirmwareVersion() throws IOException {
        // Builds "major.minor" from the first two payload bytes in hex, with byte 1 first. For
        // example, {0x05, 0x01} gives "1.5" and {0x10, 0x02} gives "2.10". A null or one-byte
        // reply gives an empty string.
        final byte[] payload = queryDevice(0x000090, null);
        if (null != payload && payload.length > 1) {
            return
                    Integer.toHexString(payload[1] & 0xFF)
                    + "." + Integer.toHexString(payload[0] & 0xFF);
        }
        return new String();
    }

    /**
     * {@inheritDoc}
     */
    public String getInfo(int slot) throws IOException {
        byte[] bytes =
                getInfoBytes(slot);
        // Only slot 0 can yield null here, from readSerialNumber. An empty array makes the loop
        // below return "".
        if (null == bytes) {
            bytes = new byte[]{};
        }
        String retval = new String();
        // Stops at the first zero byte, so a zero-padded serial number comes back without its
        // padding.
        for (int i=0; i<bytes.length && bytes[i] != 0; ++i) {
            retval += (char)bytes[i];
        }
        return retval;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[]{};
        float coeff = 0;
        // Slot map: 0 is the serial number, 1-4 are wavelength orders 0-3, 5 is stray-light order
        // 0, 6-13 are nonlinearity orders 0-7, and 14 is a fixed type string. Each coefficient is
        // returned as the ASCII text of its float; for example, slot 2 reads wavelength order 1.
        switch (slot) {
        // serial number:
        case 0:
            retval = readSerialNumber();
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            coeff =
                    readWavelengthCoeff(slot-1);
            retval =
                    Float.toString(coeff).getBytes("US-ASCII");
            break;
        case 5:
            coeff =
                    readStrayLightCoeff(0);
            retval =
                    Float.toString(coeff).getBytes("US-ASCII");
            break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
            coeff =
                    readNonlinearityCoeff(slot-6);
            retval =
                    Float.toString(coeff).getBytes("US-ASCII");
            break;
        // Spectrometer type:
        case 14:
            retval =
                    "7".getBytes("US-ASCII");
            break;
        default:
            // The int 0 widens to float, so any unknown slot, including a negative one, returns
            // the bytes of "0.0".
            retval =
                    Float.toString(0).getBytes("US-ASCII");
        }
        return retval;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getStatusArray() throws IOException {
        // Returns an empty array on every call and never contacts the device.
        return new byte[]{};
    }

    /**
     * {@inheritDoc}
     */
    public void initialize() throws IOException {
        return; // no-op
    }

    /**
     * {@inheritDoc}
     */
    protected void requestSpectrum() throws IOException {
        // The request asks for no acknowledgment and no response is read here, so the caller is
        // left to read the spectrum bytes.
        OceanBinaryProtocolMessage request =
                new OceanBinaryProtocolMessage();
        request.setMessageType(0x101000);
        final byte[] stream =
                request.toByteStream();
        // Same lock order as every other USB exchange here: in first, then out. The monitors are
        // reentrant, so the same thread can nest these calls.
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setInfo(int slot, String str) throws IOException {
        // Text is sent as US-ASCII bytes, which is the form the coefficient writers parse back
        // into floats.
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * {@inheritDoc}
     */
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        // Uses the same slot map as getInfoBytes. Slot 14 is accepted and ignored, and any other
        // slot outside 0-14 throws UnsupportedOperationException.
        switch (slot) {
        // serial number:
        case 0:
            writeSerialNumber(byteArray);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            writeWavelengthCoeff(byteArray, slot-1);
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
            writeNonlinearityCoeff(byteArray, slot-6);
            break;
        // Spectrometer type:
        case 14:
            // This value is fixed and is not written to the device.
            break;
        default:
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setIntegrationTime(int intTime) throws IOException {
        // This compares the raw request with the stored value before clamping and rounding. So a
        // request that rounds to the current time, such as 2500 when 2000 is stored, still sends a
        // command.
        if (intTime == integrationTime) return;    // just return if no change

        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();;
        // Correct values that are out of range.
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        // Rounds down to a multiple of the increment. If the getters return the values set in
        // openSpectrometer (minimum 1, maximum 16777215, increment 1000), then 2500 becomes 2000
        // and 20000000 is clamped and becomes 16777000.
        intTime -= intTime % getIntegrationTimeIncrement();
        // A result below the minimum is rounded up to the next multiple instead.
        if (intTime < minTime) {
            // For example, a request of 500 rounds down to 0, which is below the minimum of 1, so
            // it becomes 1000.
            intTime += getIntegrationTimeIncrement();
        }
        // The value is stored only once the device accepts it.
        int requestedTime = intTime;
        // The device receives the time divided by the base. integrationTime keeps the time before
        // division, so later comparisons use the caller's units.
        intTime = intTime / getIntegrationTimeBase();
        byte[] iData = new byte[4];
        // The four bytes go low byte of the low word first, the same order the coefficient writers
        // use.
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        boolean success =
                sendCommandToDevice(0x110010, iData);
        // On failure integrationTime stays unchanged, so a retry with the same value is not
        // skipped by the early return.
        if (false == success) throw new IOException("Failed to set integration time.");
        integrationTime = requestedTime;
    }

    /**
    * Formats the raw bytes into shorts to fill in the spectrum for this
    * spectrometer, and sets the saturation status.
    * @param raw The bytes to format.
    * @param spec The Spectrum to fill in with the spectrum data.
    * @throws java.io.IOException If any IO errors occur.
    * @return the spectrum passed in, but then filled in.
    */
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException
    {
        byte zero = (byte) 0;
        // Pixels are written into the Spectrum's own array. Any entries beyond the pixel count in
        // the message keep whatever values they held before.
        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");
        double saturationValue = getMaxIntensity();

        // Cleared first so that the flag reflects only this readout.
        spec.setSaturated(false);
        int pixel;
        OceanBinaryProtocolMessage obp =
                OceanBinaryProtocolMessage.parseByteStream(raw);
        byte[] data = obp.getData();
        // The loop is bounded by both the spectrum length and the number of complete two-byte
        // pairs. An odd trailing byte is ignored.
        for (int i=0; i < spectrum.length && i < data.length/2; i++)
        {
            byte LSB = data[2*i];
            byte MSB = data[2*i + 1];
            // Two bytes, low first, form an unsigned 16-bit value: 0x34 then 0x12 gives 0x1234 =
            // 4660. The mask keeps the result in the range 0 to 65535.
            pixel =
                    ByteRoutines.makeDWord(zero, zero, MSB, LSB) & 0xffff;

            spectrum[i] = pixel;
            // With maxIntensity 65535, only a full-scale reading marks the spectrum saturated. A
            // clamped value equals the reading anyway at that limit.
            if (pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int)saturationValue;
            }
            spectrum[i] = pixel;
        }
        return spec;
    }

    /**
     * {@inheritDoc}
     */
    public GUIProvider[] getGUIFeatures() {
        // Order is wavelength, nonlinearity, stray light, then the TEC only when the probe in
        // initFeatures succeeded.
        Vector features = new Vector();
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(strayLight);
        if (null != tec) features.add(tec);
        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }

    /** No-op.
     * @param strobe Unused
     * @throws java.io.IOException Never.
     */
    public void setStrobeEnable(boolean strobe) throws IOException {
        // Do nothing.
    }

    /** Sends a query to the device, and returns the payload of the
     * response.
     *
     * Queries are synchronous.
     * @param messageType The message type to send to the device.
     * @param payload The block of data to send.
     * @return The response data, or null on failure.
     * @throws java.io.IOException On any connection interruption.
     */
    public byte[] queryDevice(int messageType, byte[] payload)
            throws IOException {
        // The request has no ack flag. The reply is recognized by its message type, the same test
        // sendCommandToDevice uses.
        OceanBinaryProtocolMessage request =
                new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        if (null != payload) {
            // Payloads of up to 16 bytes travel as immediate data inside the message; longer ones
            // go as a separate payload.
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        byte[] stream =
                request.toByteStream();
        OceanBinaryProtocolMessage response = null;

        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer =
                        new byte[MAX_PACKET_SIZE];
                byte[] fullBuffer =
                        null;
                // The first read takes one packet of 64 bytes, which holds at least the header
                // that says how many bytes remain.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                try {

                    response =
                            OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
                } catch (IllegalArgumentException afe) {
                    // A header that cannot be parsed becomes an IOException, so callers only
                    // handle IOException or a null return.
                    throw new IOException("Failed to query device.", afe);
                }
                // A reply of another message type or one carrying a NACK yields null rather than
                // an exception. The coefficient readers treat that null as a reason to use their
                // defaults.
                if ( null != response
                        && response.getMessageType() == messageType
                        && !response.isNackFlagSet()) {

                    // The count of remaining bytes includes the 20-byte header, so subtracting 20
                    // gives how much more to read. For example, 84 remaining means a second read
                    // of 64 bytes and a 128-byte buffer.
                    int bytesToRead =
                            response.getBytesRemaining()-20; // 20 for header.

                    if (bytesToRead > 0) {
                        fullBuffer =
                                new byte[bytesToRead+headerBuffer.length];
                        // The first packet is kept in front so that the full message can be parsed
                        // from its start.
                        System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);

                        byte[] extended =
                                new byte[bytesToRead];
                        usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                        System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                    } else {
                        fullBuffer = headerBuffer;
                    }
                    response =
                            OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
                } else {
                    return null;
                }
            }
        }
        if (null != response) {
            return response.getData();
        }
        return null;
    }

    /** Sends a command over the attached USB interface.
     * @param messageType The command to send.
     * @param payload data component for the command.
     * @param endPointNumber The end point to send the message to.
     * @throws java.io.IOException On any connection error.
     * @return true if command was completed, otherwise false.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber)
            throws IOException {
        byte[] rawResponse =
                new byte[MAX_PACKET_SIZE];
        OceanBinaryProtocolMessage request =
                new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        // Asks the device to acknowledge, and the single packet read below is that acknowledgment.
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


                // Send command down end point
                switch (endPointNumber) {
                case 2:
                    usb.bulkOut(dataOutEndPoint2, stream, stream.length);
                    usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
                    break;
                default:
                    usb.bulkOut(dataOutEndPoint, stream, stream.length);
                    usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                }
                OceanBinaryProtocolMessage response =
                        OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
                // Succeeds only when the reply echoes the same message type without a NACK. Any
                // other reply returns false, and each writer in this class turns that into an
                // IOException.
                if ( null != response
                        && response.getMessageType() == messageType
                        && !response.isNackFlagSet()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends a command over endpoint 1.
     * @param messageType The command to send.
     * @param payload The data to associate with the command.
     * @throws java.io.IOException On any connection error.
     * @return true if command was completed, otherwise false.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload)
            throws IOException {
        // Every command sent in this class goes through this overload and so uses the endpoints
        // from setEndpoints.
        return sendCommandToDevice(messageType, payload, 1);
    }

    /**
     * Synchronized to ensure only one thread accesses the spectrometer at
     * a time.
     */
    public void readSpectrum() throws IOException {
        // Taking in and then out, the same order as queryDevice and sendCommandToDevice, keeps
        // these calls from interleaving with other USB exchanges.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    /**
     * Synchronized to ensure that only one thread accesses the spectrometer
     * at a time.
     */
    protected void readSpectrum(byte[] data) throws IOException {
        // Same locking as the no-argument readSpectrum, for the overload that reads into a
        // supplied buffer.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     * The wavelength methods below only forward to the feature created in initFeatures.
     */
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    public double[] getWavelengths(int channelIndex) {
        return wavelength.getWavelengths(channelIndex);
    }

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    public void setWavelengthCalibrationCoefficients(Coefficients[] coeffs) {
        wavelength.setWavelengthCalibrationCoefficients(coeffs);
    }

    public void setWavelengths(double[] wavelengths, int channelIndex) {
        wavelength.setWavelengths(wavelengths, channelIndex);
    }

    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] c) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(c);
    }

    /**
     * The nonlinearity methods forward to their feature object. Writes to the device reach
     * writeNonlinearityCoeff only through that object.
     */
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] newCoeffs) throws IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(newCoeffs);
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

    public void setNonlinearityCoefficientsSingleChannel(double[] coefficients, int channelIndex) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(coefficients, channelIndex);
    }

    /**
     * The stray-light methods forward to their feature object in the same way.
     */
    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] c) throws IOException {
        strayLight.writeStrayLightCoefficientToSpectrometer(c);
    }

    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
        return strayLight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }

    public void setStrayLightCorrectionCoefficient(Coefficients[] c) {
        strayLight.setStrayLightCorrectionCoefficient(c);
    }

    public Coefficients[] getStrayLightCorrectionCoefficient() {
        return strayLight.getStrayLightCorrectionCoefficient();
    }

    public double getStrayLight(int channelIndex) {
        return strayLight.getStrayLight(channelIndex);
    }

    public void setStrayLight(double stray, int channelIndex) {
        strayLight.setStrayLight(stray, channelIndex);
    }

    /**
     * {@inheritDoc}
     */
    public int getSaturationIntensity() {
            // Saturation intensity cannot be read or set on this device; both methods throw on
            // every call.
            throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * {@inheritDoc}
     */
    public boolean setSaturationIntensity(int i, String password){
            throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * {@inheritDoc}
     */
    public void setTECEnable(boolean enable) throws IOException {
        // This and the other TEC accessors below delegate only when the temperature probe
        // succeeded, and throw UnsupportedOperationException otherwise.
        if (null != tec) {
            tec.setTECEnable(enable);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getTECEnable() {
        if (null != tec) {
            return tec.getTECEnable();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setFanEnable(boolean enable) throws IOException {
        // The fan cannot be controlled here; both fan methods throw on every call.
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getFanEnable() {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * {@inheritDoc}
     */
    public double getDetectorTemperatureCelsius() throws IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureSetPointCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setDetectorSetPointCelsius(double point) throws IOException {
        if (null != tec) {
            tec.setDetectorSetPointCelsius(point);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public Double getDetectorSetPointCelsius() {
        if (null != tec) {
            return tec.getDetectorSetPointCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public double getSetPointMinimumCelsius() {
        if (null != tec) {
            return tec.getSetPointMinimumCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public double getSetPointMaximumCelsius() {
        if (null != tec) {
            return tec.getSetPointMaximumCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public double getSetPointIncrementCelsius() {
        if (null != tec) {
            return tec.getSetPointIncrementCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSaveTECStateEnabled() {
        // Always false, which matches saveTECState throwing on every call.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void saveTECState() throws IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

}
