/*
 * Drives a spectrometer over a TCP socket by exchanging Ocean Binary Protocol messages.
 * queryDevice sends a request and returns the reply's data, and sendCommandToDevice sends an
 * acknowledged command and reports whether it was accepted. requestSpectrum and readSpectrum
 * together fetch one raw spectrum into rawData, which formatData then decodes. openSpectrometer
 * fixes the pixel count, integration limits and buffer size, then builds the feature objects that
 * the calibration, nonlinearity and strobe methods forward to. Calibration values are stored on
 * the device as little-endian floats and exposed through numbered info slots as ASCII text. Socket
 * exchanges lock the inherited in object and then the out array, so replies cannot interleave,
 * while connectToSource and disconnect can swap the socket itself.
 */
package com.ralvadex.omnidriver.spectrometer.blaze;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_Blaze;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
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
import com.ralvadex.omnidriver.jwrappers.JSocket;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.utilities.ByteRoutines;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Most interface methods here forward to feature objects built by initFeatures and reInitFeatures,
 * so those objects must exist before any such call; every constructor guarantees this by going
 * through openSpectrometer.
 */
public class BlazeNetwork extends NetworkSpectrometer
        implements WavelengthCalibrationProvider, NonlinearityCorrectionProvider, SingleStrobe, ContinuousStrobe, OceanBinaryProtocolProvider {

    /**
     * Pause taken before every read attempt in readSpectrum; zero or less skips the pause.
     */
    protected int spectrumReadThrottleMilliseconds = 0;
    /**
     * Applied with setSoTimeout only when connectToSource opens a socket, so a later change does
     * not reach a socket already open; zero means reads wait without limit.
     */
    protected int socketTimeoutMilliseconds = 0;
    /**
     * When true, readSpectrum polls available() and skips the blocking read while no bytes are
     * waiting.
     */
    protected boolean checkForBytesAvailable = false;
    /**
     * Bound on loop passes in readSpectrum; zero or less means no bound. With a limit of 3, passes
     * with counts 0 through 3 run, and the check at the start of the fifth pass throws.
     */
    protected int readSpectrumRetryLimit = 0;
    /**
     * Starts unconnected, and every path that drops a connection installs a fresh unconnected
     * Socket rather than null, so isConnected and the closed checks always have an object to ask.
     */
    private Socket dataSocket = new Socket();
    /**
     * Serves as the monitor guarding socket writes; code that holds both locks takes in first and
     * out second.
     */
    private byte[] out = new byte[0x100];
    private String serialNumber = new String();
    private Configuration[] configurations = null;
    /**
     * Static, so all instances of this class share the same 64 slots, which getScoreboard hands
     * out.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /**
     * Built once in initFeatures; reconnect delegates to it.
     */
    private NetworkSourceGUIProvider network;
    /**
     * These providers are rebuilt by reInitFeatures, and the matching interface methods below
     * forward to them.
     */
    private WavelengthCalibrationGUIProvider wavelength;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private SingleStrobeGUIProvider singleStrobe;
    private ContinuousStrobeGUIProvider continuousStrobe;

    /**
     * Sets the fixed device limits, creates the single channel, then builds the features, and only
     * after that calls finishConstruction, so it runs with features in place. Every constructor
     * reaches this method, so it is the one place where these limits are set.
     */
    @Override
    public void openSpectrometer(int index) throws IOException {

        // Integration times are in microseconds: 1,000 (1 ms) up to 60,000,000 (60 s) in steps of
        // 1,000. A base of 1 sends the microsecond value to the device unchanged.
        integrationTimeMinimum = 1000; // microseconds
        integrationTimeMaximum = 60000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1; // microseconds
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535; // 2^16 - 1
        // Space for 2048 two-byte pixels plus 32 and 64 further bytes: 2048 * 2 + 32 + 64 = 4192.
        // readSpectrum fills pipeSize - 32 = 4160 of these bytes, and queryDevice caps its read
        // chunk at this size.
        pipeSize = numberOfCCDPixels * 2 + 32 + 64;
        rawData = new byte[pipeSize];

        deviceIndex = index;
        channelIndex = 0;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        numChannels = 1;

        // Features must exist before finishConstruction runs, which is why this call comes first.
        initFeatures(usb);

        finishConstruction();
    }

    /**
     * Opens with no connected socket. dataSocket stays unconnected until connectToSource succeeds,
     * and spectrum requests and reads throw until then.
     */
    public BlazeNetwork(int index) throws IOException {
        openSpectrometer(index);
    }

    /**
     * Adopts a socket that is already connected. An unconnected socket is refused with IOException
     * before any field is changed.
     */
    public BlazeNetwork(Socket socket) throws IOException {

        if (!socket.isConnected()) {
            throw new IOException("Socket is not connected.");
        }

        dataSocket = socket;
        // Stores the literal address, whether or not a host name is held.
        this.address = dataSocket.getInetAddress().getHostAddress();
        // getPort gives the remote port the socket is connected to, not the local one.
        this.port = dataSocket.getPort();

        // A device opened from a socket always uses device index 0.
        openSpectrometer(0);
    }

    /**
     * Unwraps the JSocket and applies the same connected check as the Socket constructor.
     */
    public BlazeNetwork(JSocket jSocket) throws IOException {

        this(jSocket.getEmbeddedSocket());
    }

    /**
     * Creates the wavelength, nonlinearity and both strobe features and registers each in
     * featureMap under the generic implementation class. A lookup by SingleStrobeImpl or
     * ContinuousStrobeImpl therefore finds the Blaze-specific objects. Each call replaces the
     * earlier objects and map entries but leaves the network source untouched.
     */
    protected void reInitFeatures(USBInterface usb) throws IOException {

        wavelength = new WavelengthCalibrationImpl(this.usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);

        nonlinearity = new NonlinearityCorrectionImpl(this.usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);

        singleStrobe = new SingleStrobeImpl_Blaze(this, this.usb);
        featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);

        continuousStrobe = new ContinuousStrobeImpl_Blaze(this, this.usb);
        featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);
    }

    /**
     * The network source is created only here and before the others, so a rebuild through
     * reInitFeatures keeps the same reconnect handler.
     */
    protected void initFeatures(USBInterface usb) throws IOException {

        network = new NetworkSourceImpl(usb, this);

        reInitFeatures(usb);
    }

    /**
     * Returns the static table, so every instance answers with the same array.
     */
    @Override
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    /**
     * Sends a query with no payload and returns the raw reply data. The result is null if the
     * reply is rejected or mismatched; getInfo treats null as empty.
     */
    protected byte[] readSerialNumber() throws IOException {

        byte[] data = queryDevice(0x100, null);

        return data;
    }

    /**
     * Sends only the bytes before the first zero, so a zero-terminated buffer is trimmed. For
     * example, {'A','B',0,'C'} sends the two bytes 'A' and 'B', and an array with no zero byte is
     * sent whole.
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {

        int len;

        for (len = 0; (len < sn.length) && (0 != sn[len]); ++len) {
            /* idle */ }

        byte[] buf = new byte[len];

        System.arraycopy(sn, 0, buf, 0, len);

        // A false result means the acknowledgement was missing, mismatched or a NACK.
        boolean success = sendCommandToDevice(0x100 | 0x00000010, buf);

        if (false == success) {
            throw new IOException("Failed to set serial number.");
        }
    }

    /**
     * Asks for one coefficient by its order byte and decodes the first four reply bytes as an IEEE
     * float. A missing or short reply gives a fallback instead of an error: 1.0 for order 1 and
     * 0.0 for any other order.
     */
    protected float readWavelengthCoeff(int order) throws IOException {

        byte[] data = queryDevice((0x0180100 | 0x00000001), new byte[]{(byte) (order)});

        if ((null != data) && (data.length >= 4)) {
            // Little-endian float
            int temp;

            // data[0] is the least significant byte. For example, bytes 00 00 80 3F give the bits
            // 0x3F800000, which is 1.0f.
            temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);

            float retval = Float.intBitsToFloat(temp);

            return retval;
        } else {
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Takes the value as ASCII text, not as raw bits. Each byte becomes one char and the string is
     * parsed with Float.parseFloat, so text such as "0.5" is accepted and non-numeric text throws
     * NumberFormatException.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {

        byte[] data = new byte[5];
        String str = new String();

        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }

        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);

        // The command is the order byte followed by the float's bits, least significant byte
        // first. For example, order 2 with 1.0f (bits 0x3F800000) gives 02 00 00 80 3F.
        data[0] = (byte) (order);
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));

        // A false result, meaning no valid acknowledgement came back, becomes an IOException here.
        boolean success = sendCommandToDevice((0x0180100 | 0x00000011), data);

        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Uses the same decoding and order-1 fallback as readWavelengthCoeff, under its own message
     * type.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {

        byte[] data = queryDevice((0x0181100 | 0x00000001), new byte[]{(byte) (order)});

        if ((null != data) && (data.length >= 4)) {
            // Little-endian float
            int temp;

            temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);

            float retval = Float.intBitsToFloat(temp);

            return retval;
        } else {
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Uses the same text parsing and five-byte layout as writeWavelengthCoeff, under its own
     * message type.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {

        byte[] data = new byte[5];
        String str = new String();

        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }

        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);

        data[0] = (byte) (order);
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));

        boolean success = sendCommandToDevice((0x0181100 | 0x00000011), data);

        if (false == success) {
            throw new IOException("Failed to write linearity coefficient.");
        }
    }

    /**
     * Decodes like readWavelengthCoeff, but a missing or short reply gives 0.0 for every order.
     */
    protected float readStrayLightCoeff(int order) throws IOException {

        byte[] data = queryDevice((0x0182100 | 0x00000001), new byte[]{(byte) (order)});

        if ((null != data) && (data.length >= 4)) {
            // Little-endian float
            int temp;

            temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);

            float retval = Float.intBitsToFloat(temp);

            return retval;
        } else {
            return 0.0f;
        }
    }

    /**
     * Uses the same text parsing and layout as writeWavelengthCoeff; its only caller here,
     * setInfoBytes, passes order 0.
     */
    protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {

        byte[] data = new byte[5];
        String str = new String();

        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }

        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);

        data[0] = (byte) (order);
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));

        boolean success = sendCommandToDevice((0x0182100 | 0x00000011), data);

        if (false == success) {
            throw new IOException("Failed to write stray light coefficient.");
        }
    }

    /**
     * Builds the version from the first two reply bytes, with the high part from byte 1 and the
     * low part from byte 0, each in unpadded hex. Bytes {0x05, 0x02} give "2.5" and {0x0A, 0x01}
     * give "1.a". A missing or one-byte reply gives an empty string.
     */
    @Override
    public String getFirmwareVersion() throws IOException {

        byte[] payload = queryDevice((0x80 | 0x00000010), null);

        if ((null != payload) && payload.length > 1) {
            return Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);
        } else {
            return new String();
        }
    }

    /**
     * Turns the slot's bytes into text one byte per char, stopping at the first zero byte or at
     * the end. A null from getInfoBytes counts as empty.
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
     * Maps slot numbers to device reads: 0 is the serial number, 1 to 4 are wavelength orders 0 to
     * 3, 5 is stray light order 0, 6 to 13 are nonlinearity orders 0 to 7, and 14 is the constant
     * text "7". Coefficients come back as Float.toString text, so a fallback of 1.0f reads as
     * "1.0". Any other slot gives "0.0", whereas setInfoBytes throws for such slots.
     */
    @Override
    public byte[] getInfoBytes(int slot) throws IOException {

        byte[] retval = new byte[0];
        float coeff = 0.0f;

        switch (slot) {
            case 0: // serial number
                retval = readSerialNumber();
                break;
            case 1: // wavelength coefficients
            case 2:
            case 3:
            case 4:
                // Slot 2, for example, reads wavelength order 1.
                coeff = readWavelengthCoeff(slot - 1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 5: // stray light
                coeff = readStrayLightCoeff(0);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 6: // nonlinearity coefficients
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Slot 6 maps to nonlinearity order 0 and slot 13 to order 7.
                coeff = readNonlinearityCoeff(slot - 6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 14:
                // A fixed answer not read from the device; setInfoBytes ignores writes to this
                // slot.
                retval = "7".getBytes("US-ASCII");
                break;
            default:
                retval = Float.toString(0.0f).getBytes("US-ASCII");
                break;
        }

        return retval;
    }

    /**
     * No status is fetched from the device; callers get an empty array.
     */
    @Override
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    /**
     * Does nothing, because all setup happens in openSpectrometer.
     */
    @Override
    public void initialize() throws IOException {
    }

    /**
     * Encodes the text as US-ASCII, so characters outside that set become replacement bytes.
     * Numeric slots need text that Float.parseFloat accepts.
     */
    @Override
    public void setInfo(int slot, String str) throws IOException {

        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * Mirrors getInfoBytes for writing: each slot number maps to the same device value. Slot 14 is
     * accepted and dropped, and any slot above 14 or below 0 throws UnsupportedOperationException.
     */
    @Override
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {

        switch (slot) {
            case 0: // serial number
                writeSerialNumber(byteArray);
                break;
            case 1: // wavelength coefficients
            case 2:
            case 3:
            case 4:
                writeWavelengthCoeff(byteArray, slot - 1);
                break;
            case 5: // stray light
                writeStrayLightCoeff(byteArray, 0);
                break;
            case 6: // nonlinearity coefficients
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
                // Not writable; ignored
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Clamps the request to the limits, rounds it down to a multiple of the increment, caches it,
     * then sends it as four little-endian bytes. Example: 1500 lies inside 1000..60000000, and
     * 1500 % 1000 = 500 leaves 1000. Divided by base 1 that is 0x000003E8, sent as E8 03 00 00.
     */
    @Override
    public void setIntegrationTime(int intTime) throws IOException {

        // Compares the raw request with the cached value, so repeating the same number skips the
        // device. A different number that clamps or rounds to the current time is still sent.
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
        intTime -= (intTime % getIntegrationTimeIncrement());
        integrationTime = intTime;

        intTime /= getIntegrationTimeBase();

        byte[] iData = new byte[4];

        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        
        boolean success = sendCommandToDevice(0x110000 | 0x00000010, iData);
        if (false == success) {
            throw new IOException("Failed to set integration time.");
        }
    }

    /**
     * Sends a single byte, 1 to enable and 0 to disable, as an acknowledged command; a rejected
     * command throws.
     */
    private void setLampEnable(boolean enable) throws IOException {

        byte[] state = new byte[1];

        state[0] = (byte) (enable ? 1 : 0);

        boolean success = sendCommandToDevice(0x110400 | 0x00000010, state);
        if (false == success) {
            throw new IOException("Failed to set lamp enable.");
        }
    }

    /**
     * These four settings are plain fields read by readSpectrum and connectToSource; setting them
     * does not touch the socket.
     */
    @Override
    public int getSpectrumReadThrottleMilliseconds() {
        return spectrumReadThrottleMilliseconds;
    }

    @Override
    public void setSpectrumReadThrottleMilliseconds(int value) {
        spectrumReadThrottleMilliseconds = value;
    }

    @Override
    public int getSocketTimeoutMilliseconds() {
        return socketTimeoutMilliseconds;
    }

    @Override
    public void setSocketTimeoutMilliseconds(int value) {
        socketTimeoutMilliseconds = value;
    }

    @Override
    public boolean isCheckForBytesAvailableEnabled() {
        return checkForBytesAvailable;
    }

    @Override
    public void setCheckForBytesAvailable(boolean value) {
        checkForBytesAvailable = value;
    }

    @Override
    public int getReadSpectrumRetryLimit() {
        return readSpectrumRetryLimit;
    }

    @Override
    public void setReadSpectrumRetryLimit(int value) {
        readSpectrumRetryLimit = value;
    }

    /*
     * Parses the raw OBP message and fills the spectrum with the pixel values,
     * clamping to the saturation value and setting the saturation flag.
     */
    @Override
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {

        // Serves only as the minimum payload length; pixel decoding still starts at byte 0 of the
        // message data.
        int metadataLength = 32;
        byte zero = (byte) (0);

        double[] spectrum = spec.getSpectrum();

        logger.finest("Formatting data");

        double saturationValue = getMaxIntensity();

        // Default state
        spec.setSaturated(false);

        // Remove header/metadata from pixel data
        OceanBinaryProtocolMessage obp
                = OceanBinaryProtocolMessage.parseByteStream(raw);

        byte[] data = obp.getData();

        // A message with no data, or with fewer than 32 data bytes, is rejected as malformed with
        // IOException.
        if ((null != data) && (data.length >= metadataLength)) {
            byte[] pixels = new byte[obp.getData().length];

            // Construct a byte stream of just pixel intensity data
            System.arraycopy(data, 0, pixels, 0, pixels.length);

            int i;
            byte lowByte, highByte;
            // Stops when either the spectrum array or the pairs of data bytes run out. Pixels
            // beyond the data keep whatever values the spectrum array already held.
            for (i = 0; (i < spectrum.length) && (i < pixels.length / 2); ++i) {
                // Get little-endian byte format
                lowByte = pixels[2 * i];
                highByte = pixels[2 * i + 1];

                // Combine into a pixel value, keeping the low 20 bits
                int pixel = ByteRoutines.makeDWord(zero, zero, highByte, lowByte) & 0x000fffff;

                spectrum[i] = pixel;

                // Set flag if one or more pixels are saturated
                if (pixel >= saturationValue) {
                    // With the 65535 maxIntensity set in openSpectrometer, bytes FF FF give 65535
                    // and set the flag. Bytes 34 12 give 0x1234 = 4660 and leave the flag alone.
                    spec.setSaturated(true);
                    pixel = (int) saturationValue;
                }
                spectrum[i] = pixel;
            }

            return spec;
        } else {
            throw new IOException("Bad spectral message format");
        }
    }

    /**
     * Lists the network, wavelength and nonlinearity providers in that order; the strobe providers
     * are not offered here.
     */
    @Override
    public GUIProvider[] getGUIFeatures() {

        Vector<GUIProvider> features = new Vector<GUIProvider>();
        features.add(network);
        features.add(wavelength);
        features.add(nonlinearity);

        return features.toArray(new GUIProvider[0]);
    }

    /**
     * Swaps in a new socket while holding this object's lock. Any connected socket is closed
     * first, then a new one is opened and configured, and finishConstruction runs. Any failure,
     * including an unreachable host, is swallowed and the socket is reset to an unconnected one.
     * Callers can only learn of the failure through isConnected.
     */
    @Override
    public void connectToSource(String address, int port) {

        synchronized (this) {
            try {
                if (true == dataSocket.isConnected()) {
                    dataSocket.close();
                }

                dataSocket = new Socket(address, port);

                // A timeout of zero makes reads block indefinitely. With linger off, close returns
                // at once, and the 1 is ignored.
                dataSocket.setSoTimeout(socketTimeoutMilliseconds);
                dataSocket.setSoLinger(false, 1);
                dataSocket.setSoTimeout(socketTimeoutMilliseconds);
                dataSocket.setSoLinger(false, 1);
                finishConstruction();
            } catch (Exception e) {
                // Errors while closing are dropped so that the reset to an unconnected socket
                // still happens.
                try { dataSocket.close(); } catch(IOException ce) {}
                dataSocket = new Socket();
            }
        }
    }

    /**
     * Socket.isConnected stays true after close once a socket has connected, so readSpectrum and
     * requestSpectrum also check isClosed.
     */
    @Override
    public boolean isConnected() {
        synchronized (this) {
            return dataSocket.isConnected();
        }
    }

    /**
     * Unlike connectToSource, this takes no lock. Errors while closing are ignored, and a fresh
     * unconnected socket replaces the old one, so later spectrum calls throw at their socket
     * check.
     */
    @Override
    public void disconnect() {

        try {
            dataSocket.close();
        } catch (Exception e) {
            /* ignored */ }
        dataSocket = new Socket();
    }

    /**
     * Delegates to the network source feature; readSpectrum and requestSpectrum call this after a
     * socket failure.
     */
    @Override
    public void reconnect() {
        network.reconnect();
    }

    /**
     * The wavelength calibration methods below forward unchanged to the provider built in
     * reInitFeatures.
     */
    @Override
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {

        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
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
    public Coefficients[] getWavelengthCalibrationCoefficients() {

        return wavelength.getWavelengthCalibrationCoefficients();
    }

    @Override
    public double[] getWavelengths(int channel) {

        return wavelength.getWavelengths(channel);
    }

    @Override
    public void setWavelengths(double[] newWavelengths, int channel) {

        wavelength.setWavelengths(newWavelengths, channel);
    }

    /**
     * Sends one request and waits for its reply while holding both stream locks, so no other query
     * or command can interleave bytes. Returns the reply's data, or null when the header does not
     * parse, names a different message type or carries a NACK.
     */
    @Override
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {

        OceanBinaryProtocolMessage request
                = new OceanBinaryProtocolMessage();

        request.setMessageType(messageType);

        // Up to 16 bytes go as immediate data, and anything longer goes as the message payload.
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }

        // Get ready to write bytes out to socket
        byte[] stream = request.toByteStream();

        OceanBinaryProtocolMessage response = null;

        // Must synchronize on input buffer first to avoid deadlock
        synchronized (in) {
            synchronized (out) {

                // Write bytes
                dataSocket.getOutputStream().write(stream, 0, stream.length);

                // Read header response
                byte[] headerBuffer = new byte[64];
                byte[] fullBuffer = null;
                // The header is taken with a single read of up to 64 bytes. Any bytes from that
                // read beyond the header stay in this buffer and are parsed with it.
                dataSocket.getInputStream().read(headerBuffer, 0, headerBuffer.length);

                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);

                // Check validity of response
                if ((null == response)
                        || (response.getMessageType() != messageType)
                        || (response.isNackFlagSet())) {
                    return null;
                }

                // Read the rest of the message, if any
                int bytesToRead = response.getBytesRemaining() - 20;

                // Only a positive count triggers further reads; otherwise the 64-byte header
                // buffer is parsed as the whole message.
                if (bytesToRead > 0) {

                    ByteArrayOutputStream received = new ByteArrayOutputStream();

                    received.write(headerBuffer, 0, headerBuffer.length);

                    // The chunk size is the remaining count capped at pipeSize. For example, 100
                    // bytes to read uses one 100-byte chunk, and 10000 bytes uses 4192-byte chunks
                    // over at least three reads.
                    byte[] chunk = new byte[Math.max(1, Math.min(bytesToRead, pipeSize))];
                    InputStream input = dataSocket.getInputStream();
                    int remaining = bytesToRead;

                    // Loops because a socket read may return fewer bytes than asked. End of stream
                    // ends the loop early and leaves the message short for the parser.
                    while (remaining > 0) {
                        int count = input.read(chunk, 0, Math.min(chunk.length, remaining));
                        if (count < 0) {
                            break;
                        }
                        received.write(chunk, 0, count);
                        remaining -= count;
                    }

                    fullBuffer = received.toByteArray();
                } else {
                    fullBuffer = headerBuffer;
                }

                // The whole buffer, header included, is parsed again so that getData reflects the
                // body read above.
                response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
            }
        }

        // Return response bytes
        if (null != response) {
            // A failed full parse leaves response null and returns null in the branch below.
            return response.getData();
        } else {
            return null;
        }
    }

    /**
     * Sends a command with the acknowledgement flag set and expects a header-only reply. Returns
     * true only when that reply parses, echoes the same message type and carries no NACK. The
     * setters in this class turn false into IOException.
     */
    @Override
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {

        byte[] rawResponse = new byte[64];

        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();

        request.setMessageType(messageType);
        request.setAckRequestedFlag();

        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }

        // Takes in before out, matching queryDevice.
        synchronized (in) {
            synchronized (out) {

                // Get ready to write bytes out to socket
                byte[] stream = request.toByteStream();

                // Write bytes
                dataSocket.getOutputStream().write(stream, 0, stream.length);

                // Read bytes
                // Expecting to receive a header-only response
                dataSocket.getInputStream().read(rawResponse, 0, rawResponse.length);

                // Attempt parse of response
                OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);

                // Check validity of response
                if ((null == response)
                        || (response.getMessageType() != messageType)
                        || (response.isNackFlagSet())) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Gathers a raw spectrum into rawData while holding its lock, reading until 4160 bytes have
     * arrived; requestSpectrum must have sent the request first. Each pass may sleep, may poll
     * available(), and then reads into the part of the buffer not yet filled.
     */
    @Override
    protected void readSpectrum() throws IOException {
        // Both checks are needed because isConnected stays true after close.
        if ((true == dataSocket.isClosed()) || (false == dataSocket.isConnected())) {
            throw new IOException("Cannot read spectrum when socket is closed");
        }

        synchronized (rawData) {

            int numberOfBytesAvailable = 0;

            int len = 0;
            // Only 4160 bytes are gathered, so the last 32 bytes of the 4192-byte buffer keep
            // their earlier contents.
            int maxLen = pipeSize - 32;
            try {
                int retryCount = 0;
                while (len < (maxLen)) {
                    if ((getReadSpectrumRetryLimit() > 0) && (retryCount > getReadSpectrumRetryLimit())) {
                        throw new IOException("Failed to read from device.  Retry count exceeded.");
                    }

                    if (getSpectrumReadThrottleMilliseconds() > 0) {
                        Thread.sleep(getSpectrumReadThrottleMilliseconds());
                    }

                    // available() is read only when polling is on; otherwise the read blocks until
                    // data arrives or the socket times out.
                    if (true == isCheckForBytesAvailableEnabled()) {
                        numberOfBytesAvailable = dataSocket.getInputStream().available();
                    }

                    /*
                     * The checkForBytesAvailable feature allows us to skip reads when none are available.
                     */
                    if (((false == isCheckForBytesAvailableEnabled()) || (numberOfBytesAvailable > 0))) {
                        // Asks for no more than the bytes still missing, so a successful read
                        // never pushes len past maxLen.
                        len += dataSocket.getInputStream().read(rawData, len, maxLen - len);
                    }

                    // Counts every pass, including passes skipped for lack of available bytes, so
                    // with polling on the retry limit also bounds idle waiting.
                    ++retryCount;
                }
            } catch (Exception e) {
                // Any failure in the loop triggers reconnect and is reported as one generic
                // IOException. This includes the retry-limit IOException, a timeout and an
                // interrupted sleep.
                reconnect();

                throw new IOException("Failed to read from device, attempting to reconnect");
            }

            if (len < maxLen) {
                throw new IOException("Got a short read (" + len + " bytes)");
            }
        }
    }

    /**
     * Sends a get-spectrum request without the acknowledgement flag, so nothing is read back here;
     * the spectrum stays on the socket for readSpectrum.
     */
    @Override
    protected void requestSpectrum() throws IOException {

        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();

        int GET_SPECTRUM_CONSTANT = 0x101000;
        request.setMessageType(GET_SPECTRUM_CONSTANT);

        byte[] stream = request.toByteStream();

        if ((true == dataSocket.isClosed()) || (false == dataSocket.isConnected())) {
            throw new IOException("Cannot request spectrum when socket is closed");
        }

        // Only the write lock is taken, and a query in progress also holds it, so the request
        // waits for that exchange to finish.
        synchronized (out) {
            try {
                dataSocket.getOutputStream().write(stream, 0, stream.length);
            } catch (Exception e) {
                // A write failure triggers reconnect before the IOException reaches the caller.
                reconnect();

                throw new IOException("Failed to write to device, attempting to reconnect");
            }
        }
    }

    /**
     * The nonlinearity methods below forward to the provider from reInitFeatures. The two
     * per-channel variants throw UnsupportedOperationException.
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
    public double[] getNonlinearityCoefficientsSingleChannel(int channel) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setNonlinearityCoefficientsSingleChannel(double[] coefficients, int channel) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The single strobe calls below forward to the Blaze-specific provider registered in
     * reInitFeatures.
     */
    @Override
    public double getSingleStrobeCountsToMicros(int counts) {
        return singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    @Override
    public int getSingleStrobeHigh() throws IOException {
        return singleStrobe.getSingleStrobeHigh();
    }

    @Override
    public int getSingleStrobeIncrement() {
        return singleStrobe.getSingleStrobeIncrement();
    }

    @Override
    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    @Override
    public int getSingleStrobeMaximum() {
        return singleStrobe.getSingleStrobeMaximum();
    }

    @Override
    public int getSingleStrobeMinimum() {
        return singleStrobe.getSingleStrobeMinimum();
    }

    @Override
    public void setSingleStrobeHigh(int counts) throws IOException {
        singleStrobe.setSingleStrobeHigh(counts);
    }

    @Override
    public void setSingleStrobeLow(int counts) throws IOException {
        singleStrobe.setSingleStrobeLow(counts);
    }

    /*
     * METHODS FOR CONTINUOUS STROBE
     */
    @Override
    public double continuousStrobeCountsToMicros(int counts) {
        // Each continuous strobe call forwards to the Blaze-specific provider created in
        // reInitFeatures.
        return continuousStrobe.continuousStrobeCountsToMicros(counts);
    }

    @Override
    public Integer getContinuousStrobeDelay() {
        return continuousStrobe.getContinuousStrobeDelay();
    }

    @Override
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }

    @Override
    public int getContinuousStrobeDelayMaximum() {
        return continuousStrobe.getContinuousStrobeDelayMaximum();
    }

    @Override
    public int getContinuousStrobeDelayMinimum() {
        return continuousStrobe.getContinuousStrobeDelayMinimum();
    }

    @Override
    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }

    @Override
    public void setContinuousModeType(boolean mode) throws IOException {
        continuousStrobe.setContinuousModeType(mode);
    }

    @Override
    public void setDelayAfterIntegration(int delay) throws IOException {
        continuousStrobe.setDelayAfterIntegration(delay);
    }

    @Override
    public boolean getContinuousModeType() {
        return continuousStrobe.getContinuousModeType();
    }

    @Override
    public int getDelayAfterIntegration() {
        return continuousStrobe.getDelayAfterIntegration();
    }

    @Override
    public void setContinuousEnable(boolean enable) throws IOException {
        continuousStrobe.setContinuousEnable(enable);
    }

    @Override
    public boolean getContinuousEnable() {
        return continuousStrobe.getContinuousEnable();
    }

    /**
     * Lists the public methods and constructors as a name and a JVM type descriptor, one per line.
     * <init> is the JVM name for a constructor, and (I[B)[B, for example, means an int and a byte
     * array in and a byte array out. The entries mirror the signatures above, so changing a
     * signature leaves its entry stale unless the entry is edited too.
     */
    private static String __extern__
            = "__extern__\n"
            + "openSpectrometer,(I)V\n"
            + "<init>,(I)V\n"
            + "<init>,(Ljava/net/Socket;)V\n"
            + "<init>,(Lcom/ralvadex/omnidriver/jwrappers/JSocket;)V\n"
            + "getFirmwareVersion,()Ljava/lang/String;\n"
            + "getInfo,(I)Ljava/lang/String;\n"
            + "getInfoBytes,(I)[B\n"
            + "getStatusArray,()[B\n"
            + "initialize,()V\n"
            + "setInfo,(ILjava/lang/String;)V\n"
            + "setInfoBytes,(I[B)V\n"
            + "setIntegrationTime,(I)V\n"
            + "getSpectrumReadThrottleMilliseconds,()I\n"
            + "setSpectrumReadThrottleMilliseconds,(I)V\n"
            + "getSocketTimeoutMilliseconds,()I\n"
            + "setSocketTimeoutMilliseconds,(I)V\n"
            + "isCheckForBytesAvailableEnabled,()Z\n"
            + "setCheckForBytesAvailable,(Z)V\n"
            + "getReadSpectrumRetryLimit,()I\n"
            + "setReadSpectrumRetryLimit,(I)V\n"
            + "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
            + "connectToSource,(Ljava/lang/String;I)V\n"
            + "isConnected,()Z\n"
            + "disconnect,()V\n"
            + "reconnect,()V\n"
            + "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "getWavelengths,(I)[D\n"
            + "setWavelengths,([DI)V\n"
            + "queryDevice,(I[B)[B\n"
            + "sendCommandToDevice,(I[B)Z\n"
            + "writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "getNonlinearityCoefficientsSingleChannel,(I)[D\n"
            + "setNonlinearityCoefficientsSingleChannel,([DI)V\n"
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
            + "getContinuousEnable,()Z\n";
}
