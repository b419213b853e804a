package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_Jaz;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_JazNetwork;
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
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerGUIProvider;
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
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl_JazNetwork;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelListener;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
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
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible;
import com.ralvadex.omnidriver.jwrappers.JSocket;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.BitSet;
import java.util.Vector;

/**
 * The Class JazNetwork.
 */
public class JazNetwork extends NetworkSpectrometer implements WavelengthCalibrationProvider, NonlinearityCorrectionProvider, StrayLightCorrection,
SingleStrobe, ContinuousStrobe, InternalTrigger, GPIO, AutoNull, ExternalTriggerDelay,
MultiChannelProvider, HardwareTrigger, Indy, UV_VIS_LightSourceJAZCompatible
{

    /** The spectrum read throttle milliseconds. */
    protected int spectrumReadThrottleMilliseconds = 0;

    /** The socket timeout milliseconds. */
    protected int socketTimeoutMilliseconds = 0;

    /** The check for bytes available. */
    protected boolean checkForBytesAvailable = false;

    /** The read spectrum retry limit. */
    protected int readSpectrumRetryLimit = 0;

    /**
     * Gets the spectrum read throttle milliseconds.
     *
     * @return the spectrum read throttle milliseconds
     */
    @Override
    public int getSpectrumReadThrottleMilliseconds()
    {
        return this.spectrumReadThrottleMilliseconds;
    }

    /**
     * Sets the spectrum read throttle milliseconds.
     *
     * @param value the new spectrum read throttle milliseconds
     */
    @Override
    public void setSpectrumReadThrottleMilliseconds(final int value)
    {
        this.spectrumReadThrottleMilliseconds = value;
    }

    /**
     * Gets the socket timeout milliseconds.
     *
     * @return the socket timeout milliseconds
     */
    @Override
    public int getSocketTimeoutMilliseconds()
    {
        return this.socketTimeoutMilliseconds;
    }

    /**
     * Sets the socket timeout milliseconds.
     *
     * @param value the new socket timeout milliseconds
     */
    @Override
    public void setSocketTimeoutMilliseconds(final int value)
    {
        this.socketTimeoutMilliseconds = value;
    }

    /**
     * Checks if is check for bytes available enabled.
     *
     * @return true, if is check for bytes available enabled
     */
    @Override
    public boolean isCheckForBytesAvailableEnabled()
    {
        return this.checkForBytesAvailable;
    }

    /**
     * Sets the check for bytes available.
     *
     * @param value the new check for bytes available
     */
    @Override
    public void setCheckForBytesAvailable(final boolean value)
    {
        this.checkForBytesAvailable = value;
    }

    /**
     * Gets the read spectrum retry limit.
     *
     * @return the read spectrum retry limit
     */
    @Override
    public int getReadSpectrumRetryLimit()
    {
        return this.readSpectrumRetryLimit;
    }

    /**
     * Sets the read spectrum retry limit.
     *
     * @param value the new read spectrum retry limit
     */
    @Override
    public void setReadSpectrumRetryLimit(final int value)
    {
        this.readSpectrumRetryLimit = value;
    }

    /** The number of enabled channels. */
    private int numberOfEnabledChannels;

    /** The last selected channel. */
    private int lastSelectedChannel;

    /** The last trigger mode. */
    private int lastTriggerMode = 0;

    /** The network. */
    private NetworkSourceGUIProvider network;

    /** The wavelength. */
    private WavelengthCalibrationGUIProvider wavelength;

    /** The nonlinearity. */
    private NonlinearityCorrectionGUIProvider nonlinearity;

    /** The straylight. */
    private StrayLightCorrectionGUIProvider straylight;

    /** The autonulling configuration. */
    private AutoNullGUIProvider[] autonullingConfiguration = null;

    /** The hardware trigger. */
    private HardwareTriggerGUIProvider hardwareTrigger;

    /** The multi channel. */
    private MultiChannelGUIProvider multiChannel;

    /** The trigger delay. */
    private ExternalTriggerDelayGUIProvider triggerDelay;

    /** The uv vis lamp module. */
    private UV_VIS_LightSourceGUIProvider uv_vis_lampModule;

    /** The single strobe. */
    private SingleStrobeGUIProvider singleStrobe;

    /** The gpio. */
    private GPIOGUIProvider gpio;

    /** The continuous strobe. */
    private ContinuousStrobeGUIProvider continuousStrobe;

    /** The internal trigger. */
    private InternalTriggerGUIProvider internalTrigger;

    /** The indy. */
    private IndyGUIProvider indy = null;

    /**
     * Indicates whether this device has an indy module installed.
     */
    private boolean hasIndy = false;

    /**
     * True only while pushAcquisitionParameters runs. It makes setIntegrationTime send the time
     * even when it equals the stored one.
     */
    private boolean pushingParameters = false;

    /**
     * The scoreboard.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /**
     * Opens the spectrometer at the given index.
     *
     * @param index the index
     * @throws IOException the IO exception
     */
    public JazNetwork(final int index)
    throws IOException  {
        // The data and messaging sockets are still unconnected here. finishConstruction therefore
        // skips the device reads, and configurations stays null until connectToSource succeeds.
        this.openSpectrometer(index);
    }

    /** The data socket. */
    private Socket dataSocket = new Socket();

    /** The messaging socket. */
    private Socket messagingSocket = new Socket();

    /**
     * Create an instance of the Jaz.
     *
     * @param socket a Socket object which is connected to source.
     * @throws IOException the IO exception
     */
    public JazNetwork(final Socket socket)
    throws IOException {
        // The socket must already be connected, because opening reads the serial number, the
        // module list and per-channel data over it.
        if (false == socket.isConnected()) {
            throw new IOException("Socket is not connected.");
        }
        this.dataSocket = socket;
        // getHostAddress() gives only the literal address text.
        this.address = socket.getInetAddress().getHostAddress();
        this.port = socket.getPort();
        // The messaging connection always goes to the same address, one port above the data port.
        // If it cannot be opened, the constructor throws.
        this.messagingSocket = new Socket(this.dataSocket.getInetAddress(), this.port+1);
        this.openSpectrometer(0);
    }

    /**
     * Create an instance of the Jaz.
     *
     * @param socket a JSocket object which is connected to source.
     * @throws IOException the IO exception
     */
    public JazNetwork(final JSocket socket)
    throws IOException {
        // Unwraps the JSocket and opens through the same checks as a plain Socket.
        this(socket.getEmbeddedSocket());
    }

    /**
     * Gets the scoreboard.
     *
     * @return the scoreboard
     */
    @Override
    protected Spectrometer[] getScoreboard() {
        // One 64-entry table shared by every JazNetwork instance, since the field is static.
        return scoreboard;
    }

    /** The out. */
    private byte[] out = new byte[256];

    /** The serial number. */
    private String serialNumber = new String();

    // Spectrometer configuration array
    /** The configurations. */
    private Configuration[] configurations = null;

    /** The DPU fpga version. */
    private int DPUFPGAVersion = 0;

    /** The minimum spec fpga version. */
    private int minimumSpecFPGAVersion = 0;

    /**
     * Open spectrometer.
     *
     * @param index the index
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void openSpectrometer(final int index) throws IOException {
        // These defaults are set before any probing. probeJazStack may then lower the integration
        // minimum to 1000.
        this.integrationTimeMinimum = 3000;
        this.integrationTimeMaximum = 65535000;
        this.integrationTimeIncrement = 1000;
        this.integrationTimeBase = 1;
        this.numberOfCCDPixels = 2048;
        this.numberOfDarkCCDPixels = 13;
        this.maxIntensity = 65535;

        // Two bytes per pixel: 4096 bytes for 2048 pixels, exactly the size readSpectrum fills.
        this.rawData = new byte[this.numberOfCCDPixels * 2];

        // The multi-channel feature must exist before the mux is set and before the channel array
        // is sized from it.
        this.multiChannel = new MultiChannelImpl_JazNetwork(this);
        // Selecting channel 0 also sets lastSelectedChannel, which formatData and the auto-null
        // delegates index with.
        this.setChannelMux(0);
        this.channels = new SpectrometerChannel[this.multiChannel.getNumberOfChannels()];
        for (int i=0; i < this.channels.length; i++) {
            this.channels[i] = new SpectrometerChannel(this, new Coefficients(), i);
        }
        this.numChannels = this.channels.length;
        this.logger.fine("Simple network spectrometer has been opened at index " + index);

        // network is created only by initFeatures. finishConstruction rebuilds the other features
        // at its end but never replaces network.
        this.initFeatures(this.usb);
        this.finishConstruction();
    }

    /**
     * Inits the features.
     *
     * @param usb the usb
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void initFeatures(final USBInterface usb) throws IOException {
        // reconnect and pushAcquisitionParameters both go through this object.
        this.network = new NetworkSourceImpl(usb, this);
        this.reInitFeatures(usb);
    }

    /**
     * Re-initializes the features after probing the Jaz stack.
     *
     * @param usb the usb
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void reInitFeatures(final USBInterface usb) throws IOException {
        // Probe the Jaz stack to see what features should be exposed.
        probeJazStack();

        // This runs once from initFeatures and again at the end of finishConstruction. Each run
        // replaces these feature objects with new ones.
        this.wavelength       = new WavelengthCalibrationImpl        ( this.usb, this);
        this.nonlinearity     = new NonlinearityCorrectionImpl       ( this.usb, this);
        this.straylight       = new StrayLightCorrectionImpl         ( this.usb, this);

        // One auto-null object per channel, sized from the multi-channel count. The second run,
        // after finishConstruction, keeps this array in step with the rebuilt channels.
        // recordSettings is called on each object as it is created.
        this.autonullingConfiguration = new AutoNullImpl_Jaz[this.getNumberOfChannels()];
        for (int i = 0; i < this.channels.length; i++) {
            this.autonullingConfiguration[i] = new AutoNullImpl_JazNetwork(this.usb, i, this);
            this.autonullingConfiguration[i].recordSettings();
        }

        this.uv_vis_lampModule = new UV_VIS_LightSourceImpl_JAZ(this.usb, this);
        this.featureMap.put(UV_VIS_LightSourceImpl_JAZ.class, this.uv_vis_lampModule);

        // Below spectrometer FPGA 147, triggerDelay is not created and only trigger mode 0 is
        // offered. The external-trigger-delay methods must not be used then; getGUIFeatures
        // applies the same test.
        if (JazNetwork.this.minimumSpecFPGAVersion >= 147) {
            this.triggerDelay = new ExternalTriggerDelayImpl_Jaz.Network(this.dataSocket, this.out);
            this.hardwareTrigger = this.new HardwareTriggerProvider(
                    new ExternalTriggerMode[] {new ExternalTriggerMode(0), new ExternalTriggerMode(1),
                            new ExternalTriggerMode(2), new ExternalTriggerMode(3)});
        } else {
            this.hardwareTrigger = this.new HardwareTriggerProvider(new ExternalTriggerMode[] {new ExternalTriggerMode(0)});
        }
        // Below DPU FPGA version 133 (0x85), the strobe, GPIO and internal-trigger objects are not
        // created. Their delegating methods on this class must not be used then; getGUIFeatures
        // leaves them out by the same test.
        if (JazNetwork.this.DPUFPGAVersion >= 0x85) // 0x85 == 133
        {
            this.singleStrobe        = new SingleStrobeImpl_Jaz.Network (this.dataSocket, this.in, this.out);
            this.continuousStrobe            = new ContinuousStrobeImpl_Jaz.Network (this.dataSocket, this.in, this.out);
            this.gpio                        = new GPIOImpl_Jaz.Network (this.dataSocket, this.in, this.out);
            this.internalTrigger     = new InternalTriggerImpl_Jaz.Network (this.dataSocket, this.in, this.out);
        }
        // Indy traffic goes over the messaging socket on port + 1. It shares the in and out
        // buffers with the data-socket features.
        if (true == hasIndy) {
            this.indy = new IndyImpl.Network(this.messagingSocket, this.in, this.out);
        }

    }

    /**
     * Sets up the state which is unique to this instance, reading the
     * channel information from the device when connected.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    protected void finishConstruction() throws IOException {
        this.numberOfPixels = this.numberOfCCDPixels;
        this.numberOfDarkPixels = this.numberOfDarkCCDPixels;
        this.benchSlot = 15;
        this.spectrometerConfigSlot = 16;
        // Device reads happen only over a connected socket. Otherwise the channels from
        // openSpectrometer stay, built without serial numbers, and configurations stays null.
        if(this.isConnected()) {
            // The Jaz serial comes from Jaz info slot 1. Each channel's serial comes from slot 0
            // read through getInfo after that channel is selected.
            this.serialNumber = this.getJazInfo(1);
            this.logger.finest("Serial number: " + this.serialNumber);
            this.channels = new SpectrometerChannel[this.multiChannel.getNumberOfChannels()];
            for (int i=0; i < this.channels.length; i++)
            {
                // The mux is set to channel i before each read so each channel gets its own
                // serial. These loops call multiChannel directly, so lastSelectedChannel is not
                // changed by them.
                this.multiChannel.setChannelMux(i);
                String channelSerialNumber = this.getInfo(0);
                this.channels[i] = new SpectrometerChannelJaz(this, new Coefficients(), channelSerialNumber, i);
            }
            this.configurations = new Configuration[this.channels.length];
            for (int i=0; i < this.channels.length; i++)
            {
                this.multiChannel.setChannelMux(i);
                // Each Configuration is built with its channel selected, one per channel. Channel
                // 0's becomes the default configuration.
                this.configurations[i] = new Configuration(this);
            }
            this.configuration = this.configurations[0];
            this.multiChannel.setChannelMux(this.lastSelectedChannel);
        }
        // Runs whether or not the device was read above.
        for (int i=0; i < this.channels.length; i++)
        {
            this.channels[i].getCoefficientsFromSpectrometer();
        }
        // numChannels is the count taken in openSpectrometer; it is not refreshed here.
        this.spectrumBase = new SpectrometerInfo(
                this.getSerialNumber(),
                this.getFirmwareVersion(),
                this.getClass(),
                null, // no configuration in the base info shared amongst all channels
                this.numChannels,
                this.getNumberOfCCDPixels(),
                this.getNumberOfDarkCCDPixels(),
                this.getMaxIntensity(),
                this.getIntegrationTimeMinimum(),
                this.getIntegrationTimeMaximum(),
                this.getIntegrationTimeIncrement(),
                this.getIntegrationTimeBase());
        for (int i=0; i < this.channels.length; i++)
        {
            this.channels[i].generateMetadata(this.spectrumBase, i);
        }
        // Rebuilding the features last reprobes the stack and sizes the auto-null array to the
        // channels now present.
        this.reInitFeatures(this.usb);
    }

    /**
     * Probe jaz stack.
     */
    private void probeJazStack() {
        try {
            final byte[] fpgaVersionBytes = this.getJazInfoBytes(0xB0);
            // The first reply byte is the high byte, so reply bytes 0x00 and 0x93 give version
            // 147.
            this.DPUFPGAVersion = ByteRoutines.makeDWord((byte)0, (byte)0, fpgaVersionBytes[0], fpgaVersionBytes[1]);
            int minSpecVersion = 0;
            final byte[] countBytes = this.getJazInfoBytes(0xC0);
            // The first byte of info slot 0xC0 is taken as the module count. At most 15 module
            // slots are read, starting at 0xC1. A count byte above 127 is negative as a Java byte,
            // and then no slot is read.
            final int numberModules = countBytes[0];
            for (int i = 0; i < numberModules && i < 15; i++) {
                final byte[] moduleBytes = this.getJazInfoBytes(0xC1 + i);
                if (moduleBytes[0] == (byte)0xB0) { //Spectrometer FPGA
                    final int version = ByteRoutines.makeDWord((byte)0, (byte)0, moduleBytes[2], moduleBytes[3]);
                    // Zero means no spectrometer FPGA has been seen yet, so the first version is
                    // taken as is and later ones can only lower it. The result is the lowest
                    // spectrometer FPGA version in the stack, and it stays 0 if none is listed.
                    if ((version < minSpecVersion) || (minSpecVersion == 0)) {
                        minSpecVersion = version;
                    }
                } else if (moduleBytes[0] == 0x71) { // Indy module
                    // hasIndy is never cleared, so once a module is seen it stays true for this
                    // instance.
                    this.hasIndy = true;
                }
            }
            this.minimumSpecFPGAVersion = minSpecVersion;
            // The shorter minimum is allowed only when every spectrometer FPGA is at 147 or above.
            // openSpectrometer sets the minimum back to 3000 before the first probe.
            if (this.minimumSpecFPGAVersion >= 147) {
                this.integrationTimeMinimum = 1000;
            }
        } catch (final IOException ex) {
            // A failed probe is only printed. Fields set before the failure keep their new values
            // and the rest keep their old ones. With the initial zeros, the version-gated features
            // stay off.
            ex.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#getGUIFeatures()
     */
    @Override
    public GUIProvider[] getGUIFeatures() {
        // The same version tests as reInitFeatures decide what is listed, so features that were
        // never created are left out. Auto-null adds one entry per channel.
        final Vector<GUIProvider> features = new Vector<GUIProvider>();
        features.add(this.network);
        features.add(this.wavelength);
        features.add(this.nonlinearity);
        features.add(this.straylight);
        for (final AutoNullGUIProvider autonull : this.autonullingConfiguration) {
            features.add(autonull);
        }
        features.add(this.multiChannel);
        if (this.DPUFPGAVersion >= 0x85)  { //0x85 == 133
            features.add(this.singleStrobe);
            features.add(this.continuousStrobe);
            features.add(this.internalTrigger);
            features.add(this.gpio);
        }
        if (this.minimumSpecFPGAVersion >= 147) {
            features.add(this.triggerDelay);
        }
        if ((true == hasIndy) && (null != indy)) {
            features.add(this.indy);
        }

        return features.toArray(new GUIProvider[0]);
    }

    /**
     * Gets the data socket.
     *
     * @return the data socket
     */
    public Socket getDataSocket() {
        return this.dataSocket;
    }

    /**
     * Get the serial number of the JAZ.
     *
     * @return the serial number of the jaz
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public String getSerialNumber() throws IOException {
        // Set by finishConstruction. It stays empty if the device was never read while connected.
        return this.serialNumber;
    }

    /**
     * Get the firmware version of the JAZ.
     *
     * @return the firmware version of the jaz
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public String getFirmwareVersion() throws IOException {
        // Always "Unknown"; the device is not queried.
        this.firmwareVersion = "Unknown";
        return this.firmwareVersion;
    }

    /**
     * Perform a stability scan.
     *
     * @param numScans the number of times to perform a scan.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    protected void doStabilityScan(final int numScans) throws IOException {
        synchronized(this.in) {
            synchronized(this.out) {
                // numScans is not used. One spectrum is requested and read into rawData, and it is
                // not formatted.
                if (this.dataSocket.isConnected()) {
                    this.requestSpectrum();
                    this.readSpectrum();
                }
            }
        }
    }

    /**
     * Closes the spectrometer.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void closeSpectrometer() throws IOException {
        this.disconnect();
    }


    // Spectrometer object methods
    /**
     * Method finalize.
     */
    @Override
    protected void finalize() {

    }

    /**
     * Reads the given information slot of the Jaz as text.
     *
     * @param slot the slot to read.
     * @return the text stored in the slot.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public String getJazInfo(final int slot) throws IOException {
        // Sends a two-byte request and reads up to 17 reply bytes. The first two are skipped, and
        // the text runs from byte 2 to the first zero byte, at most 15 characters. If byte 2 is
        // zero, an empty string comes back.
        String retval = new String();
        // Both buffers are locked, because the request is built in out and the reply lands in in.
        synchronized (this.out){
            synchronized(this.in) {
                this.out[0] = (byte)0xC6;
                this.out[1] = (byte)slot;
                this.dataSocket.getOutputStream().write(this.out, 0, 2);
                new DataInputStream(this.dataSocket.getInputStream()).readFully(this.in, 0, 17);
                for(int i=2; (this.in[i] != 0) && (i < 17); i++) {
                    retval += ((char)this.in[i]);
                }
            }
        }
        return retval;
    }

    /**
     * Gets the jaz info bytes.
     *
     * @param slot the slot
     * @return the jaz info bytes
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public byte[] getJazInfoBytes(final int slot) throws IOException {
        // Always returns reply bytes 2 to 16 unchanged, 15 bytes, with no stop at a zero byte.
        final byte[] retval = new byte[15];
        synchronized (this.out){
            synchronized(this.in) {
                this.out[0] = (byte)0xC6;
                this.out[1] = (byte)slot;
                this.dataSocket.getOutputStream().write(this.out, 0, 2);
                new DataInputStream(this.dataSocket.getInputStream()).readFully(this.in, 0, 17);
                for(int i=0; i<15; i++) {
                    retval[i] = this.in[i+2];
                }
            }
        }
        return retval;
    }

    /**
     * Reads the given information slot of the embedded spectrometer as text.
     *
     * @param slot the slot to read.
     * @return the text stored in the slot.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public String getInfo(final int slot)
    throws IOException {
        // A socket that was connected still reports isConnected after close, so both tests are
        // needed.
        if (true == this.dataSocket.isClosed() || false == this.dataSocket.isConnected()) {
            throw new IOException("Cannot read info when socket is closed");
        }
        synchronized (this.in){
            synchronized(this.out) {
                // Only the low byte of the slot number is sent, so slots above 255 wrap: 261 is
                // sent as 5.
                this.out[0] = 5;
                this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(slot));
                String strRet = "";
                int len = 0;
                try {
                    this.dataSocket.getOutputStream().write(this.out, 0, 2);
                } catch (final Exception e) {
                    // A failed write or read reconnects and resends the acquisition settings, then
                    // still throws. The caller must repeat the request.
                    this.reconnect();
                    this.pushAcquisitionParameters();
                    throw new IOException("Failed to write to device, attempting to reconnect");
                }

                int i;
                try {
                    new DataInputStream(this.dataSocket.getInputStream()).readFully(this.in, 0, 17);
                    i = 2;
                } catch (final Exception e) {
                    this.reconnect();
                    this.pushAcquisitionParameters();
                    throw new IOException("Failed to read from device, attempting to reconnect");
                }
                for(; (this.in[i] != 0) && (i < 17); i++) {
                    strRet += ((char)this.in[i]);
                }

                // Slot 5 can hold two zero-terminated strings, and they are joined with one space:
                // a reply of "AB\0CD\0" gives "AB CD". The i < 16 test keeps the look-ahead at i +
                // 1 inside the 17 bytes read.
                if (5 == slot && i < 16) {
                    // For slot 5, append the text following the first terminator, separated by a space.
                    if (this.in[i] == 0 && this.in[i+1] != 0) {
                        i++;
                        strRet += " ";
                        while ((this.in[i] != 0) && (i < 17))
                        {
                            strRet += ((char)this.in[i]);
                            i++;
                        }
                    }
                }

                return strRet;
            }
        }
    }

    /**
     * Gets the info bytes.
     *
     * @param slot the slot
     * @return the info bytes
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public byte[] getInfoBytes(final int slot)
    throws IOException {
        if (true == this.dataSocket.isClosed() || false == this.dataSocket.isConnected()) {
            throw new IOException("Cannot read info when socket is closed");
        }
        synchronized (this.in){
            synchronized(this.out) {
                // Same exchange as getInfo, but returns the 15 bytes after the two-byte header
                // without stopping at a zero byte.
                final byte[] byteArray = new byte[15];
                this.out[0] = 5;
                this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(slot));
                String strRet = "";
                int len = 0;
                try {
                    this.dataSocket.getOutputStream().write(this.out, 0, 2);
                } catch (final Exception e) {
                    this.reconnect();
                    this.pushAcquisitionParameters();
                    throw new IOException("Failed to write to device, attempting to reconnect");
                }

                int i;
                try {
                    new DataInputStream(this.dataSocket.getInputStream()).readFully(this.in, 0, 17);
                    i = 0;
                } catch (final Exception e) {
                    this.reconnect();
                    this.pushAcquisitionParameters();
                    throw new IOException("Failed to read from device, attempting to reconnect");
                }
                for(; i < 15; i++) {
                    byteArray[i] = this.in[i+2];
                }
                return byteArray;
            }
        }
    }

    /**
     * Read wavelength calibration coefficients from device.
     *
     * @return the coefficients[]
     */
    @Override
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return this.wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }


    /**
     * Write wavelength coefficients to spectrometer.
     *
     * @param coef the coef
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void writeWavelengthCoefficientsToSpectrometer(final Coefficients[] coef)
    throws IOException {
        this.wavelength.writeWavelengthCoefficientsToSpectrometer(coef);
    }

    /**
     * Get wavelength calibration coefficients.
     *
     * @return the wavelength calibration coefficients
     */
    @Override
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return this.wavelength.getWavelengthCalibrationCoefficients();
    }

    /**
     * Set wavelength calibration coefficients.
     *
     * @param coef the coef
     */
    @Override
    public void setWavelengthCalibrationCoefficients(final Coefficients[] coef) {
        this.wavelength.setWavelengthCalibrationCoefficients(coef);
    }

    /**
     * Get the wavelengths for the specified channel.
     *
     * @param  channelIndex Index number of the channel.
     *
     * @return The wavelengths in nanometers.
     */
    @Override
    public double[] getWavelengths(final int channelIndex)
    {
        return this.wavelength.getWavelengths(channelIndex);
    }

    /**
     * Set the wavelengths for the specified channel.
     *
     * @param wl The wavelengths.
     * @param  channelIndex Index of the channel.
     */
    @Override
    public void setWavelengths(final double[] wl, final int channelIndex) {
        this.wavelength.setWavelengths(wl, channelIndex);
    }

    /**
     * Connect to network spectrometer.
     *
     * @param address the address
     * @param port the port
     */
    @Override
    public void connectToSource(final String address, final int port) {
        // Locks this, as isConnected does, so isConnected never runs in the middle of the socket
        // replacement.
        synchronized (this) {
            try {
                // Only a data socket that is connected is closed before it is replaced.
                if (this.dataSocket.isConnected() == true) {
                    this.dataSocket.close();
                }
                this.messagingSocket.close();
                this.dataSocket = new Socket(address, port);
                // A timeout of 0 makes reads block with no time limit. Linger is off, so close
                // returns at once and the 1 is not used.
                this.dataSocket.setSoTimeout(0);
                this.dataSocket.setSoLinger(false, 1);
                this.messagingSocket = new Socket(address, port+1);
                this.dataSocket.setSoTimeout(0);
                this.dataSocket.setSoLinger(false, 1);

                // Reads the device and rebuilds the channels and features for the new connection.
                this.finishConstruction();
            } catch (final Exception e) {
                // Any failure, including one inside finishConstruction, is swallowed here. The
                // fresh unconnected sockets put in place by disconnect make isConnected report false.
                this.disconnect();
            }
        }
    }

    /**
     * Checks if is connected.
     *
     * @return true, if is connected
     */
    @Override
    public boolean isConnected() {
        boolean result;
        synchronized (this) {
            result = this.dataSocket.isConnected();
        }
        return result;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    @Override
    public String getName() {
        return "Jaz-(Network)";
    }

    /**
     * Gets the number of channels.
     *
     * @return the number of channels
     */
    @Override
    public int getNumberOfChannels() {
        return this.multiChannel.getNumberOfChannels();
    }

    /**
     * Gets the number of enabled channels.
     *
     * @return the number of enabled channels
     */
    @Override
    public int getNumberOfEnabledChannels() {
        // Refreshed from the multi-channel feature on every call.
        this.numberOfEnabledChannels = this.multiChannel.getNumberOfEnabledChannels();
        return this.numberOfEnabledChannels;
    }

    /**
     * Disconnect.
     */
    @Override
    public void disconnect() {
        // Errors while closing are ignored.
        try {
            this.dataSocket.close();
            this.messagingSocket.close();
        } catch (final Exception e) {
        }
        // A closed Socket still reports isConnected as true. Putting fresh unconnected sockets in
        // place makes isConnected and the guards in other methods see the link as down.
        this.dataSocket = new Socket();
        this.messagingSocket = new Socket();
    }

    /**
     * Format data.
     *
     * @param data the data
     * @param doubleSpectrum the double spectrum
     * @return the spectrum
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    protected Spectrum formatData(final byte[] data, final Spectrum doubleSpectrum)
    throws IOException {
        // Writes in place into the array that doubleSpectrum holds. rawData must already contain a
        // full frame.
        final double[] spectrum = doubleSpectrum.getSpectrum();
        final byte zero = 0;
        byte LSB, MSB;
        int msb;
        this.logger.finest("Formatting data");
        // The saturation level comes from the auto-null settings of the last channel chosen
        // through setChannelMux. It must therefore belong to the channel whose data is in rawData.
        double saturationValue = this.autonullingConfiguration[this.lastSelectedChannel].getSaturationValue();
        if (saturationValue == 0.0d) {
            // Use the maximum possible value if the saturation value is 0.0
            saturationValue = 65535.0;
        }
        doubleSpectrum.setSaturated(false);
        for(int i=0; i < this.numberOfCCDPixels; i++) {
            LSB = data[2*i];
            MSB = data[(2*i) + 1];

            // Pixels arrive low byte first. Bytes 0x34 then 0x12 give 0x1234, which is 4660
            // counts.
            msb = ByteRoutines.makeDWord(zero, zero, MSB, LSB);
            // A pixel at or above saturation marks the whole spectrum as saturated and is clamped,
            // so no output value exceeds maxIntensity.
            if (msb >= saturationValue) {
                doubleSpectrum.setSaturated(true);
                msb = (int) saturationValue;
            }
            // Counts are rescaled so that the saturation level maps to maxIntensity. With
            // saturation 60000, 4660 counts become 4660 * 65535 / 60000, about 5089.9. At the
            // default saturation of 65535 the value is unchanged.
            spectrum[i] = ((double) msb * (this.maxIntensity)) / saturationValue;
        }
        // The first two pixels are always overwritten with the value of pixel 2.
        spectrum[0] = spectrum[2];
        spectrum[1] = spectrum[2];

        return doubleSpectrum;
    }

    /**
     * Sets the strobe enable.
     *
     * @param strobe the new strobe enable
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setStrobeEnable(final boolean strobe)
    throws IOException {
        synchronized(this.out) {
            if (true == this.dataSocket.isClosed() || false == this.dataSocket.isConnected()) {
                throw new IOException("Cannot control strobe when socket is closed");
            }
            // A null strobeOn means no state has been recorded yet, so the first call always
            // sends. A later request equal to the stored state sends nothing, except while
            // pushAcquisitionParameters is resending settings.
            if (this.strobeOn == null) {
                this.strobeOn = new Boolean(strobe);
            } else if (this.strobeOn.booleanValue() == strobe && false == pushingParameters) {
                this.logger.fine("Desired strobe enable state already set, not pushing to spectrometer");
                return;
            }
            // Sent as a 16-bit value, low byte first, after the command byte. Enabling sends 3, 1,
            // 0.
            final int on = (strobe) ? (1) : (0);
            this.out[0] = 3; //0x03 is strobe enable byte
            this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(on));  // 0x00 switch off, 0x01 switch on
            this.out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(on));
            try {
                this.dataSocket.getOutputStream().write(this.out, 0, 3);
            } catch (final Exception e) {
                this.reconnect();
                this.pushAcquisitionParameters();
                throw new IOException("Failed to write to device, attempting to reconnect");
            }

            // Do a scan when the strobe state changes
            if (strobe != this.strobeOn.booleanValue()) {
                // A stability scan runs only on a real change. On the first call strobeOn was just
                // set to the request, so no scan is done.
                if (this.isStabilityScan()) {
                    this.doStabilityScan(1);
                }
            }
            if (strobe) {
                this.strobeOn = Boolean.TRUE;
            } else {
                this.strobeOn = Boolean.FALSE;
            }

            this.logger.fine("Strobe enabled: " + strobe);
        }
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#setIntegrationTime(int)
     */
    @Override
    public void setIntegrationTime(int intTime)

    throws IOException {
        synchronized (this.out) {
            if (true == this.dataSocket.isClosed() || false == this.dataSocket.isConnected()) {
                throw new IOException("Cannot set integration time when socket is closed");
            }
            boolean needStabilityScan = false;

            if (this.integrationTime != intTime)
            {
                needStabilityScan = true;
            }
            // Asking for the current time again sends nothing. The exception is while
            // pushAcquisitionParameters is resending settings after a reconnect, when the stored
            // time must go out again.
            if (false == needStabilityScan && false == pushingParameters) {
                this.logger.fine("Desired integration time already set, not pushing to spectrometer");
                return;
            }

            final int maxTime = this.getIntegrationTimeMaximum();
            final int minTime = this.getIntegrationTimeMinimum();
            // Out-of-range values are clamped, not rejected. With the default limits, 2000 becomes
            // 3000 and 70000000 becomes 65535000. The lower limit is 1000 when every spectrometer
            // FPGA reports version 147 or more.
            if (intTime < minTime)
            {
                intTime = minTime;
            }
            else if (intTime > maxTime)
            {
                intTime = maxTime;
            }
            this.integrationTime = intTime;
            // The clamped value is what gets stored; only the value sent is divided by the base.
            // With base 1 the two are equal.
            intTime /= this.getIntegrationTimeBase();

            // The time goes out as four bytes, low byte first. 100000 is 0x000186A0 and is sent as
            // 0xA0, 0x86, 0x01, 0x00.
            this.out[0] = 2; //0x02 is integration time byte
            this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
            this.out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
            this.out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
            this.out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
            try {
                this.dataSocket.getOutputStream().write(this.out, 0, 5);
            } catch (final Exception e) {
                this.reconnect();
                this.pushAcquisitionParameters();
                throw new IOException("Failed to write to device, attempting to reconnect");
            }

            // Do a scan when the integration time changes
            if (needStabilityScan && this.isStabilityScan()) {
                this.doStabilityScan(1);
            }

            // Logs the value after division by the base, not the stored value.
            this.logger.fine("Integration time set to: " + intTime);
        }
    }

    /**
     * Gets the spectrum.
     *
     * @param spectrum the spectrum
     * @return the spectrum
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public Spectrum getSpectrum(final Spectrum spectrum)
    throws IOException {
        this.logger.finest("Getting spectrum...");
        // Cleared at the start of every acquisition.
        this.timeoutOccurredFlag = false;
        if (!this.dataSocket.isConnected()) {
            throw new IOException("Network spectrometer not connected!");
        }

        // The request and the read run under both buffer locks, so no other command can be sent
        // between them.
        synchronized(this.in) {
            synchronized(this.out) {
                if (this.dataSocket.isConnected()) {
                    this.requestSpectrum();
                    this.readSpectrum();
                }
            }
        }
        // Formatting runs after the locks are released. formatData sets the saturated flag again
        // from the pixel values.
        spectrum.setSaturated(false);
        this.formatData(this.rawData, spectrum);

        return spectrum;
    }

    /**
     * Request spectrum from device.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    protected void requestSpectrum() throws IOException{

        if (true == this.dataSocket.isClosed() || false == this.dataSocket.isConnected()) {
            throw new IOException("Cannot request spectrum when socket is closed");
        }
        synchronized(this.out) {
            this.logger.finer("Spectrum requested.");
            // A one-byte request; the reply is read by readSpectrum, not here.
            this.out[0] = 9; //0x09 requests a spectrum
            try {
                this.dataSocket.getOutputStream().write(this.out, 0, 1);
            } catch (final Exception e) {
                this.reconnect();
                this.pushAcquisitionParameters();
                throw new IOException("Failed to write to device, attempting to reconnect");
            }
        }
    }



    /**
     * Read spectrum from device.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    protected void readSpectrum()
    throws IOException {
        if (true == this.dataSocket.isClosed() || false == this.dataSocket.isConnected()) {
            throw new IOException("Cannot read spectrum when socket is closed");
        }
        // rawData is locked while it is being filled.
        synchronized(this.rawData) {
            int numberOfBytesAvailable = 0;
            int len = 0;
            try {
                int retry_count = 0;
                // A frame is always numberOfCCDPixels * 2 bytes (4096 for 2048 pixels, two bytes
                // per pixel), and it may arrive over several reads.
                while(len < this.numberOfCCDPixels * 2) {
                    // A limit of zero or less means no limit. With a limit of 3, passes run with
                    // counts 0 to 3 and the fifth pass throws, so at most limit + 1 read attempts
                    // are made.
                    if ((this.getReadSpectrumRetryLimit() > 0) && (retry_count > this.getReadSpectrumRetryLimit())) {
                        throw new IOException("Failed to read from device.  Retry count exceeded.");
                    }

                    // The optional pause comes before every read pass, including the first.
                    if (this.getSpectrumReadThrottleMilliseconds() > 0) Thread.sleep(this.getSpectrumReadThrottleMilliseconds());

                    if (this.isCheckForBytesAvailableEnabled()) numberOfBytesAvailable = this.dataSocket.getInputStream().available();

                    // When the bytes-available check is on and nothing is waiting, this pass reads
                    // nothing but still counts toward the retry limit. Each read asks only for the
                    // bytes still missing, so rawData fills from offset len onward. The end of the
                    // stream means the device closed the link mid-frame.
                    if ((!this.isCheckForBytesAvailableEnabled()) || (numberOfBytesAvailable > 0)) {
                        int count = this.dataSocket.getInputStream().read(this.rawData, len, this.numberOfCCDPixels * 2 - len);
                        if (count < 0) throw new IOException("Connection closed by device.");
                        len += count;
                    }

                    retry_count++;
                }
            } catch (final Exception e) {
                // Every failure in the loop ends here, including the retry-limit exception and an
                // interrupted sleep. The link is reconnected and the settings resent, but the
                // caller still gets an IOException and must ask again.
                this.reconnect();
                this.pushAcquisitionParameters();
                throw new IOException("Failed to read from device, attempting to reconnect");
            }

            if(len < this.getNumberOfPixels() * 2) {
                throw new IOException("Got a short read (" + len + " bytes)");
            }
        }
    }

    /**
     * Reconnect.
     */
    @Override
    public void reconnect() {
        // Reconnection is handled entirely by the network feature.
        this.network.reconnect();
    }

    /**
     * Resends the channel, integration time, trigger mode and strobe state after a reconnect, in
     * that order. Does nothing if the network feature reports no connection. An IOException here
     * is printed and not rethrown, and the flag is cleared on both paths.
     */
    protected void pushAcquisitionParameters() {
        try {
            if (true == this.network.isConnected()) {
                pushingParameters = true;
                // Goes through setChannelMux, so lastSelectedChannel is written back with the same
                // value.
                this.setChannelMux(this.lastSelectedChannel);
                this.setIntegrationTime(this.integrationTime);
                this.setExternalTriggerMode(this.lastTriggerMode);
                if(null != this.strobeOn) {
                    this.setStrobeEnable(this.strobeOn);
                } else {
                    this.setStrobeEnable(false);
                }
                pushingParameters = false;
            }
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            pushingParameters = false;
        }
    }


    /**
     * Sets the single strobe low.
     *
     * @param counts the new single strobe low
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setSingleStrobeLow(final int counts) throws IOException {
        this.singleStrobe.setSingleStrobeLow(counts);
    }

    /**
     * Sets the single strobe high.
     *
     * @param counts the new single strobe high
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setSingleStrobeHigh(final int counts) throws IOException {
        this.singleStrobe.setSingleStrobeHigh(counts);
    }

    /**
     * Returns the strobe delay in microseconds.
     *
     * @param counts Number of counts to convert.
     *
     * @return The strobe delay in microseconds.
     */
    @Override
    public double getSingleStrobeCountsToMicros(final int counts) {
        return this.singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    /**
     * Returns the minimum strobe delay counts.
     *
     * @return The minimum strobe delay counts.
     */
    @Override
    public int getSingleStrobeMinimum() {
        return this.singleStrobe.getSingleStrobeMinimum();
    }

    /**
     * Returns the maximum strobe delay counts.
     *
     * @return The maximum strobe delay counts.
     */
    @Override
    public int getSingleStrobeMaximum() {
        return this.singleStrobe.getSingleStrobeMaximum();
    }

    /**
     * Returns the strobe delay for the current strobe type.
     *
     * @return The strobe delay.
     * @throws IOException Indicates a communications problem.
     */
    @Override
    public int getSingleStrobeLow() throws IOException {
        return this.singleStrobe.getSingleStrobeLow();
    }

    /**
     * Returns the strobe delay increment counts.
     *
     * @return The strobe delay increment.
     */
    @Override
    public int getSingleStrobeIncrement() {
        return this.singleStrobe.getSingleStrobeIncrement();
    }

    /**
     * Returns the strobe delay for the current strobe type.
     *
     * @return The strobe delay.
     * @throws IOException Indicates a communications problem.
     */
    @Override
    public int getSingleStrobeHigh() throws IOException {
        return this.singleStrobe.getSingleStrobeHigh();
    }

    /**
     * Gets the channels present.
     *
     * @return the channels present
     */
    @Override
    public boolean[] getChannelsPresent()
    {
        return this.multiChannel.getChannelsPresent();
    }

    /**
     * Checks if is channel present.
     *
     * @param  index the index
     *
     * @return true, if is channel present
     */
    @Override
    public boolean isChannelPresent(final int index) {
        return this.multiChannel.isChannelPresent(index);
    }

    /**
     * Sets the channels.
     *
     * @param channels the new channels
     */
    @Override
    public void setChannels(final SpectrometerChannel[] channels) {
        this.multiChannel.setChannels(channels);
    }

    /**
     * Sets the channel mux.
     *
     * @param index the new channel mux
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setChannelMux(final int index) throws IOException {
        this.multiChannel.setChannelMux(index);
        // Recorded only after the mux call returns. pushAcquisitionParameters, formatData and the
        // auto-null delegates rely on it.
        this.lastSelectedChannel = index;
    }

    /**
     * Sets the channel status.
     *
     * @param  index Index of the channel.
     * @param  enabled Enable or disable the channel.
     */
    @Override
    public void setChannelStatus(final int index, final boolean enabled) {
        this.multiChannel.setChannelStatus(index, enabled);
    }

    /**
     * Sets the deep well status.
     *
     * @param status the new deep well status
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setDeepWellStatus(final boolean status) throws IOException {
        this.multiChannel.setDeepWellStatus(status);
    }

    /**
     * Sets the channel present.
     *
     * @param index the index
     * @param enabled the enabled
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setChannelPresent(final int index, final boolean enabled)
    throws IOException {
        this.multiChannel.setChannelPresent(index, enabled);
    }

    /**
     * Checks if is deep well.
     *
     * @return true, if is deep well
     */
    @Override
    public boolean isDeepWell() {
        return this.multiChannel.isDeepWell();
    }

    /**
     * Checks if is interpolation enabled.
     *
     * @return true, if is interpolation enabled
     */
    @Override
    public boolean isInterpolationEnabled() {
        return this.multiChannel.isInterpolationEnabled();
    }

    /**
     * Sets the interpolation enabled.
     *
     * @param enabled the new interpolation enabled
     */
    @Override
    public void setInterpolationEnabled(final boolean enabled) {
        this.multiChannel.setInterpolationEnabled(enabled);
    }

    /**
     * Adds the channel listener.
     *
     * @param listener the listener
     */
    @Override
    public void addChannelListener(final MultiChannelListener listener) {
        this.multiChannel.addChannelListener(listener);
    }

    /**
     * Removes the channel listener.
     *
     * @param listener the listener
     */
    @Override
    public void removeChannelListener(final MultiChannelListener listener) {
        this.multiChannel.removeChannelListener(listener);
    }

    /**
     * Read number of channels.
     *
     * @return the int
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public int readNumberOfChannels() throws IOException {
        if(!this.isConnected()) {
            throw new IOException("Cannot read number of channels if not connected to device");
        }
        int numberOfChannels = 0;
        synchronized(this.in) {
            synchronized(this.out) {
                // One-byte request, one-byte reply. The reply byte is signed, so values above 127
                // come back negative.
                this.out[0] = (byte) 0xC0;
                this.dataSocket.getOutputStream().write(this.out, 0, 1);
                this.dataSocket.getInputStream().read(this.in, 0, 1);
                numberOfChannels = this.in[0];
            }
        }
        return numberOfChannels;
    }

    /**
     * Write channel mux.
     *
     * @param channel the channel
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void writeChannelMux(final int channel) throws IOException {
        if(!this.isConnected()) {
            throw new IOException("Cannot set channel number if not connected");
        }
        // Accepts 0 to getNumberOfChannels() - 1; with 2 channels, a value of 2 throws.
        if(channel >= this.getNumberOfChannels() || channel < 0) {
            throw new IllegalArgumentException("Channel "+ channel + " out of bounds ["
                    + 0 + ", " + (this.getNumberOfChannels() - 1) + "]");
        }
        synchronized(this.in) {
            synchronized(this.out) {
                // Sends the command only; no reply is read.
                this.out[0] = (byte)0xC1;
                this.out[1] = (byte) channel;
                this.dataSocket.getOutputStream().write(this.out, 0, 2);
            }
        }
    }

    /**
     * Gets the channel configurations.
     *
     * @return the channel configurations
     */
    public Configuration[] getChannelConfigurations() {
        return this.configurations;
    }

    /**
     * Gets the configuration.
     *
     * @param channelIndex the channel index
     * @return the configuration
     */
    @Override
    public Configuration getConfiguration(final int channelIndex) {
        // An index past the end gives null, as does a null configurations, which happens when the
        // device was not connected during finishConstruction.
        if (this.configurations == null || channelIndex >= this.configurations.length) return null;
        return this.configurations[channelIndex];
    }

    // spectrometer-associated features for jaz
    /**
     * Sets the external trigger delay.
     *
     * @param counts the new external trigger delay
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setExternalTriggerDelay(final int counts) throws IOException {
        this.triggerDelay.setExternalTriggerDelay(counts);
    }

    /**
     * Gets the external trigger delay.
     *
     * @return the external trigger delay
     */
    @Override
    public Integer getExternalTriggerDelay() {
        return this.triggerDelay.getExternalTriggerDelay();
    }

    /**
     * Returns the trigger delay in microseconds.
     *
     * @param counts Number of counts to convert.
     *
     * @return The trigger delay in microseconds.
     */
    @Override
    public double triggerDelayCountsToMicroseconds(final int counts) {
        return this.triggerDelay.triggerDelayCountsToMicroseconds(counts);
    }

    /**
     * Returns the minimum trigger delay.
     *
     * @return The minimum trigger delay.
     */
    @Override
    public int getExternalTriggerDelayMinimum() {
        return this.triggerDelay.getExternalTriggerDelayMinimum();
    }

    /**
     * Returns the maximum trigger delay.
     *
     * @return The maximum trigger delay.
     */
    @Override
    public int getExternalTriggerDelayMaximum() {
        return this.triggerDelay.getExternalTriggerDelayMaximum();
    }

    /**
     * Returns the trigger delay increment.
     *
     * @return The trigger delay increment.
     */
    @Override
    public int getExternalTriggerDelayIncrement() {
        return this.triggerDelay.getExternalTriggerDelayIncrement();
    }

    /**
     * Sets the power up POT values. Does nothing on this device.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setPowerUpPOTValues() throws IOException {
    }

    /**
     * Gets the POT values.
     *
     * @return the POT values
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public short[] getPOTValues() throws IOException
    {
        // Elements 0 and 1 are the last visible and UV values given to setPOTValue, cast to short;
        // both start at 255. Elements 2 and 3 are 0 when the matching value is above zero, and -1
        // otherwise.
        final short[] values= new short[4];
        values[0] = (short) this.visIntensity;
        values[1] = (short) this.uvIntensity;
        if(this.visIntensity > 0) values[2] = 0;
        else values[2] = (short)-1;

        if(this.uvIntensity > 0) values[3] = 0;
        else values[3] = (short)-1;
        return values;
    }

    /**
     * Sets the POT value.
     *
     * @param pot the pot
     * @param value the value
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void setPOTValue(final int pot, final int value) throws IOException {
        synchronized(this.out)
        {
            if(pot < 0 || pot > 3) {
                throw new IllegalArgumentException("Invaild POT value. Must be between 0-3.");
            }
            // Only pots 0 and 1 are remembered, for getPOTValues; other pot numbers are still
            // sent.
            if(pot == 0) {
                this.visIntensity = value;
            } else if(pot == 1) {
                this.uvIntensity = value;
            }
            this.out[0] = (byte)0x40;
            this.out[1] = (byte)pot;
            // Only the low 8 bits of value are sent, so 300 goes out as 44.
            this.out[2] = (byte)value;
            try {
                this.dataSocket.getOutputStream().write(this.out, 0, 3);
            } catch (final Exception e) {
                this.reconnect();
                // Unlike the other writes, a failure here reconnects but does not resend the
                // acquisition settings.
                throw new IOException("Failed to write to device, attempting to reconnect");
            }
            try {
                // The 10 ms pause is taken while out is held, so other commands wait behind it.
                Thread.sleep(10);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** The uv intensity. */
    private int uvIntensity = 0xFF;

    /** The vis intensity. */
    private int visIntensity = 0xFF;

    /**
     * Read nonlinearity coefficients from spectrometer.
     *
     * @return the coefficients[]
     */
    @Override
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return this.nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    /**
     * Write nonlinearity coefficients to spectrometer.
     *
     * @param coef the coef
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void writeNonlinearityCoefficientsToSpectrometer(final Coefficients[] coef)
    throws IOException {
        this.nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coef);
    }

    /**
     * Get nonlinearity coefficients.
     *
     * @return the nonlinearity coefficients
     */
    @Override
    public Coefficients[] getNonlinearityCoefficients() {
        return this.nonlinearity.getNonlinearityCoefficients();
    }

    /**
     * Set nonlinearity coefficients.
     *
     * @param coef the coef
     */
    @Override
    public void setNonlinearityCoefficients(final Coefficients[] coef) {
        this.nonlinearity.setNonlinearityCoefficients(coef);
    }

    /**
     * Gets nonlinearity coefficients for the specified channel.
     *
     * @param  channelIndex Index of the channel.
     *
     * @return The nonlinearity coefficients.
     */
    @Override
    public double[] getNonlinearityCoefficientsSingleChannel(final int channelIndex)
    {
        return this.nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    /**
     * Set the nonlinearity coefficients of the specified channel.
     *
     * @param nl The nonlinearity coefficients.
     * @param  channelIndex Index of the channel.
     */
    @Override
    public void setNonlinearityCoefficientsSingleChannel(final double[] nl, final int channelIndex) {
        this.nonlinearity.setNonlinearityCoefficientsSingleChannel(nl, channelIndex);
    }

    /**
     * Read stray light correction coefficient from spectrometer.
     *
     * @return the coefficients[]
     */
    @Override
    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer()
    {
        return this.straylight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }

    /**
     * Write stray light coefficient to spectrometer.
     *
     * @param coef the coef
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void writeStrayLightCoefficientToSpectrometer(final Coefficients[] coef)
    throws IOException {
        this.straylight.writeStrayLightCoefficientToSpectrometer(coef);
    }

    /**
     * Set stray light correction coefficient.
     *
     * @param  coef An array containing the set of coefficients to be
     * used to calculate stray light.
     */
    @Override
    public void setStrayLightCorrectionCoefficient(final Coefficients[] coef)
    {
        this.straylight.setStrayLightCorrectionCoefficient(coef);
    }

    /**
     * Get stray light correction coefficient.
     *
     * @return An array containing the set of coefficients to be used
     * to calculate stray light.
     */
    @Override
    public Coefficients[] getStrayLightCorrectionCoefficient()
    {
        return this.straylight.getStrayLightCorrectionCoefficient();
    }

    /**
     * Set the stray light value of the specified channel.
     *
     * @param straylight The stray light value.
     * @param  channelIndex Index of the channel.
     */
    @Override
    public void setStrayLight(final double straylight, final int channelIndex) {
        this.straylight.setStrayLight(straylight, channelIndex);
    }

    /**
     * Gets the stray light.
     *
     * @param  channelIndex Index of the channel.
     *
     * @return The stray light value.
     */
    @Override
    public double getStrayLight(final int channelIndex)
    {
        return this.straylight.getStrayLight(channelIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger#setExternalTriggerMode(int)
     */
    @Override
    public void setExternalTriggerMode(final int mode) throws IOException
    {
        // Stored before sending, so a failed send still leaves the mode for
        // pushAcquisitionParameters to use.
        lastTriggerMode = mode;
        this.hardwareTrigger.setExternalTriggerMode(mode);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger#getExternalTriggerMode()
     */
    @Override
    public Integer getExternalTriggerMode()
    {
        return this.hardwareTrigger.getExternalTriggerMode();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger#getExternalTriggerModes()
     */
    @Override
    public ExternalTriggerMode[] getExternalTriggerModes()
    {
        return this.hardwareTrigger.getExternalTriggerModes();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getValueBits()
     */
    @Override
    public BitSet getValueBits() throws IOException {
        return this.gpio.getValueBits();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getValueBit(int)
     */
    @Override
    public int getValueBit(final int bitNumber) throws IOException
    {
        return this.gpio.getValueBit(bitNumber);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setValueAllBits(java.util.BitSet)
     */
    @Override
    public void setValueAllBits(final BitSet bitSet) throws IOException {
        this.gpio.setValueAllBits(bitSet);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setValueBitmask(short)
     */
    @Override
    public void setValueBitmask(final short bitmask) throws IOException {
        this.gpio.setValueBitmask(bitmask);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setValueBit(int, boolean)
     */
    @Override
    public void setValueBit(final int bit, final boolean value) throws IOException {
        this.gpio.setValueBit(bit, value);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getDirectionBits()
     */
    @Override
    public BitSet getDirectionBits() throws IOException {
        return this.gpio.getDirectionBits();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setDirectionAllBits(java.util.BitSet)
     */
    @Override
    public void setDirectionAllBits(final BitSet bitSet) throws IOException {
        this.gpio.setDirectionAllBits(bitSet);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setDirectionBitmask(short)
     */
    @Override
    public void setDirectionBitmask(final short bitmask) throws IOException {
        this.gpio.setDirectionBitmask(bitmask);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setDirectionBit(int, boolean)
     */
    @Override
    public void setDirectionBit(final int bit, final boolean value) throws IOException {
        this.gpio.setDirectionBit(bit, value);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getMuxBits()
     */
    @Override
    public BitSet getMuxBits() throws IOException {
        return this.gpio.getMuxBits();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getNumberOfPins()
     */
    @Override
    public int getNumberOfPins() {
        return this.gpio.getNumberOfPins();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setMuxAllBits(java.util.BitSet)
     */
    @Override
    public void setMuxAllBits(final BitSet bitSet) throws IOException {
        this.gpio.setMuxAllBits(bitSet);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setMuxBitmask(short)
     */
    @Override
    public void setMuxBitmask(final short bitmask) throws IOException {
        this.gpio.setMuxBitmask(bitmask);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setMuxBit(int, boolean)
     */
    @Override
    public void setMuxBit(final int bit, final boolean value) throws IOException {
        this.gpio.setMuxBit(bit, value);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getTotalGPIOBits()
     */
    @Override
    public int getTotalGPIOBits() {
        return this.gpio.getTotalGPIOBits();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousStrobeDelay(int)
     */
    @Override
    public void setContinuousStrobeDelay(final int durationOfPhase) throws IOException {
        this.continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayIncrement(int)
     */
    @Override
    public int getContinuousStrobeDelayIncrement(final int magnitude) {
        return this.continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }

    /**
     * Returns the period of the specified mode in microseconds.
     *
     * @param  counts Number of counts to convert.
     *
     * @return The period in microseconds.
     */
    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#continuousStrobeCountsToMicros(int)
     */
    @Override
    public double continuousStrobeCountsToMicros(final int counts) {
        return this.continuousStrobe.continuousStrobeCountsToMicros(counts);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMinimum()
     */
    @Override
    public int getContinuousStrobeDelayMinimum() {
        return this.continuousStrobe.getContinuousStrobeDelayMinimum();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMaximum()
     */
    @Override
    public int getContinuousStrobeDelayMaximum() {
        return this.continuousStrobe.getContinuousStrobeDelayMaximum();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelay()
     */
    @Override
    public Integer getContinuousStrobeDelay() {
        return this.continuousStrobe.getContinuousStrobeDelay();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousModeType(boolean)
     */
    @Override
    public void setContinuousModeType(final boolean mode) throws IOException {
        this.continuousStrobe.setContinuousModeType(mode);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setDelayAfterIntegration(int)
     */
    @Override
    public void setDelayAfterIntegration(final int delay) throws IOException {
        this.continuousStrobe.setDelayAfterIntegration(delay);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousModeType()
     */
    @Override
    public boolean getContinuousModeType() {
        return this.continuousStrobe.getContinuousModeType();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getDelayAfterIntegration()
     */
    @Override
    public int getDelayAfterIntegration() {
        return this.continuousStrobe.getDelayAfterIntegration();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousEnable(boolean)
     */
    @Override
    public void setContinuousEnable(final boolean value) throws IOException {
        this.continuousStrobe.setContinuousEnable(value);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousEnable()
     */
    @Override
    public boolean getContinuousEnable() {
        return this.continuousStrobe.getContinuousEnable();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger#setTriggerSource(com.ralvadex.omnidriver.features.internaltrigger.TriggerSource)
     */
    @Override
    public void setTriggerSource(final TriggerSource source) throws IOException
    {
        this.internalTrigger.setTriggerSource(source);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger#setInternalTriggerPeriodMicros(int)
     */
    @Override
    public void setInternalTriggerPeriodMicros(final int micros) throws IOException
    {
        this.internalTrigger.setInternalTriggerPeriodMicros(micros);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger#getTriggerSource()
     */
    @Override
    public TriggerSource getTriggerSource()
    {
        return this.internalTrigger.getTriggerSource();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger#getInternalTriggerPeriodMinimum()
     */
    @Override
    public int getInternalTriggerPeriodMinimum()
    {
        return this.internalTrigger.getInternalTriggerPeriodMinimum();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger#getInternalTriggerPeriodMicros()
     */
    @Override
    public Integer getInternalTriggerPeriodMicros()
    {
        return this.internalTrigger.getInternalTriggerPeriodMicros();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger#getInternalTriggerPeriodMaximum()
     */
    @Override
    public int getInternalTriggerPeriodMaximum()
    {
        return this.internalTrigger.getInternalTriggerPeriodMaximum();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger#getInternalTriggerPeriodIncrement()
     */
    @Override
    public int getInternalTriggerPeriodIncrement()
    {
        return this.internalTrigger.getInternalTriggerPeriodIncrement();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.autonull.AutoNull#getDarkValue()
     */
    @Override
    public int getDarkValue() {
        // Every auto-null setting here applies only to the last channel chosen with setChannelMux.
        return this.autonullingConfiguration[this.lastSelectedChannel].getDarkValue();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.autonull.AutoNull#setDarkValue(int)
     */
    @Override
    public void setDarkValue(final int value) {
        this.autonullingConfiguration[this.lastSelectedChannel].setDarkValue(value);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.autonull.AutoNull#getSaturationValue()
     */
    @Override
    public double getSaturationValue() {
        return this.autonullingConfiguration[this.lastSelectedChannel].getSaturationValue();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.autonull.AutoNull#setSaturationValue(double)
     */
    @Override
    public void setSaturationValue(final double value) {
        this.autonullingConfiguration[this.lastSelectedChannel].setSaturationValue(value);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.autonull.AutoNull#recordSettings()
     */
    @Override
    public void recordSettings() {
        this.autonullingConfiguration[this.lastSelectedChannel].recordSettings();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getNumberOfIndyModules()
     */
    @Override
    public int getNumberOfIndyModules() throws IOException {
        // The count getters return 0 when the probe found no Indy module.
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getNumberOfIndyModules();
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getNumberOfVoltageOutputs(int)
     */
    @Override
    public int getNumberOfVoltageOutputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getNumberOfVoltageOutputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getNumberOfVoltageInputs(int)
     */
    @Override
    public int getNumberOfVoltageInputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getNumberOfVoltageInputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getNumberOfCurrentOutputs(int)
     */
    @Override
    public int getNumberOfCurrentOutputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getNumberOfCurrentOutputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getNumberOfCurrentInputs(int)
     */
    @Override
    public int getNumberOfCurrentInputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getNumberOfCurrentInputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getNumberOfIndyGPIO(int)
     */
    @Override
    public int getNumberOfIndyGPIO(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getNumberOfIndyGPIO(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getVoltageOutputMaximumCounts(int, int)
     */
    @Override
    public int getVoltageOutputMaximumCounts(final int moduleIndex, final int outputIndex) {
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getVoltageOutputMaximumCounts(moduleIndex, outputIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getCurrentOutputMaximumCounts(int, int)
     */
    @Override
    public int getCurrentOutputMaximumCounts(final int moduleIndex, final int outputIndex) {
        if (false == hasIndy){
            return 0;
        }
        return this.indy.getCurrentOutputMaximumCounts(moduleIndex, outputIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#sampleVoltageInputs(int)
     */
    @Override
    public IndyVoltageSample[] sampleVoltageInputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return new IndyVoltageSample[0];
        }
        return this.indy.sampleVoltageInputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getVoltageOutputs(int)
     */
    @Override
    public IndyVoltageSample[] getVoltageOutputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return new IndyVoltageSample[0];
        }
        return this.indy.getVoltageOutputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#sampleCurrentInputs(int)
     */
    @Override
    public IndyCurrentSample[] sampleCurrentInputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return new IndyCurrentSample[0];
        }
        return this.indy.sampleCurrentInputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getCurrentOutputs(int)
     */
    @Override
    public IndyCurrentSample[] getCurrentOutputs(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return new IndyCurrentSample[0];
        }
        return this.indy.getCurrentOutputs(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getCurrentOutputEnables(int)
     */
    @Override
    public boolean[] getCurrentOutputEnables(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return new boolean[0];
        }
        return this.indy.getCurrentOutputEnables(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getCurrentOutputEnergized(int)
     */
    @Override
    public boolean[] getCurrentOutputEnergized(final int moduleIndex) throws IOException {
        if (false == hasIndy){
            return new boolean[0];
        }
        return this.indy.getCurrentOutputEnergized(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getIndyGPIOInputValues(int)
     */
    @Override
    public int getIndyGPIOInputValues(final int moduleIndex) throws IOException {
        return this.indy.getIndyGPIOInputValues(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getIndyGPIOOutputValues(int)
     */
    @Override
    public int getIndyGPIOOutputValues(final int moduleIndex) throws IOException {
        return this.indy.getIndyGPIOOutputValues(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getIndyGPIOOutputEnables(int)
     */
    @Override
    public int getIndyGPIOOutputEnables(final int moduleIndex) throws IOException {
        return this.indy.getIndyGPIOOutputEnables(moduleIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getExcitationEnable(int, int)
     */
    @Override
    public boolean getExcitationEnable(final int moduleIndex, final int excitationIndex) throws IOException {
        return this.indy.getExcitationEnable(moduleIndex, excitationIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getExcitationVoltage(int, int)
     */
    @Override
    public float getExcitationVoltage(final int moduleIndex, final int excitationIndex) throws IOException {
        return this.indy.getExcitationVoltage(moduleIndex, excitationIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getExcitationVoltageOptions(int, int)
     */
    @Override
    public float[] getExcitationVoltageOptions(final int moduleIndex, final int excitationIndex) {
        if (false == hasIndy){
            return new float[0];
        }
        return this.indy.getExcitationVoltageOptions(moduleIndex, excitationIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getCurrentOutputCalibration4mA(int, int)
     */
    @Override
    public int getCurrentOutputCalibration4mA(final int moduleIndex, final int outputIndex) throws IOException {
        return this.indy.getCurrentOutputCalibration4mA(moduleIndex, outputIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#getCurrentOutputCalibration20mA(int, int)
     */
    @Override
    public int getCurrentOutputCalibration20mA(final int moduleIndex, final int outputIndex) throws IOException {
        return this.indy.getCurrentOutputCalibration20mA(moduleIndex, outputIndex);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setVoltageOutputVolts(int, int, float)
     */
    @Override
    public void setVoltageOutputVolts(final int moduleIndex, final int outputIndex, final float volts) throws IOException {
        this.indy.setVoltageOutputVolts(moduleIndex, outputIndex, volts);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setVoltageOutputCounts(int, int, int)
     */
    @Override
    public void setVoltageOutputCounts(final int moduleIndex, final int outputIndex, final int counts) throws IOException {
        this.indy.setVoltageOutputCounts(moduleIndex, outputIndex, counts);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setCurrentOutputMilliamps(int, int, float)
     */
    @Override
    public void setCurrentOutputMilliamps(final int moduleIndex, final int outputIndex, final float milliamps) throws IOException {
        this.indy.setCurrentOutputMilliamps(moduleIndex, outputIndex, milliamps);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setCurrentOutputCounts(int, int, int)
     */
    @Override
    public void setCurrentOutputCounts(final int moduleIndex, final int outputIndex, final int counts) throws IOException {
        this.indy.setCurrentOutputCounts(moduleIndex, outputIndex, counts);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setIndyGPIOConfiguration(int, int, int, int)
     */
    @Override
    public void setIndyGPIOConfiguration(final int moduleIndex, final int outputValueVector, final int enableVector, final int mask) throws IOException {
        this.indy.setIndyGPIOConfiguration(moduleIndex, outputValueVector, enableVector, mask);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setIndyGPIOOutputValues(int, int, int)
     */
    @Override
    public void setIndyGPIOOutputValues(final int moduleIndex, final int valueVector, final int mask) throws IOException {
        this.indy.setIndyGPIOOutputValues(moduleIndex, valueVector, mask);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setCurrentOutputEnable(int, int, boolean)
     */
    @Override
    public void setCurrentOutputEnable(final int moduleIndex, final int outputIndex, final boolean enabled) throws IOException {
        this.indy.setCurrentOutputEnable(moduleIndex, outputIndex, enabled);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setExcitationVoltage(int, int, float)
     */
    @Override
    public void setExcitationVoltage(final int moduleIndex, final int excitationIndex, final float voltage) throws IOException {
        this.indy.setExcitationVoltage(moduleIndex, excitationIndex, voltage);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setExcitationEnable(int, int, boolean)
     */
    @Override
    public void setExcitationEnable(final int moduleIndex, final int excitationIndex, final boolean enabled) throws IOException {
        this.indy.setExcitationEnable(moduleIndex, excitationIndex, enabled);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setCurrentOutputCalibration4mA(int, int, int)
     */
    @Override
    public void setCurrentOutputCalibration4mA(final int moduleIndex, final int outputIndex, final int calibration) throws IOException {
        this.indy.setCurrentOutputCalibration4mA(moduleIndex, outputIndex, calibration);
    }

    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.indy.Indy#setCurrentOutputCalibration20mA(int, int, int)
     */
    @Override
    public void setCurrentOutputCalibration20mA(final int moduleIndex, final int outputIndex, final int calibration) throws IOException {
        this.indy.setCurrentOutputCalibration20mA(moduleIndex, outputIndex, calibration);
    }

    /**
     * The trigger-mode feature built by reInitFeatures. It writes through the outer instance's
     * data socket and buffers and remembers the last mode sent.
     */
    private class HardwareTriggerProvider
    implements HardwareTriggerGUIProvider
    {
        protected String featurePath = "hardwaretrigger.HardwareTriggerPanel";
        protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

        private ExternalTriggerMode[] triggerModes = null;

        private Integer currentMode = null;

        public HardwareTriggerProvider(final ExternalTriggerMode[] modes)
        {
            // The array is kept as given, not copied, and getExternalTriggerModes returns it.
            triggerModes = modes;
        }

        @Override
        public void setExternalTriggerMode(final int mode) throws IOException {
            // Asking for the last mode again sends nothing. currentMode stays null until the first
            // send, so getExternalTriggerMode returns null before that.
            if ((null != currentMode) && (currentMode.intValue() == mode)) {
                logger.finest("Trigger mode already set, not pushing to device");
                return;
            }
            synchronized (in) {
                synchronized(out) {
                    // The mode goes out as 16 bits, low byte first, after the command byte: mode 3
                    // is sent as 10, 3, 0.
                    out[0] = 10;
                    out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(mode));
                    out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(mode));
                    dataSocket.getOutputStream().write(out, 0, 3);
                }
            }
            // Set only after the write returns, so a failed write leaves the old mode recorded.
            currentMode = new Integer(mode);
            logger.fine(
                    "Set external trigger mode (0: Normal, 1:Software, 2:External Synchronization, 4:External Hardware): " +
                    mode);
        }

        @Override
        public String[] getFeatureGUIClassnames()
        {
            // Gives
            // "com.ralvadex.omnidriver.guisupport.features.hardwaretrigger.HardwareTriggerPanel".
            return new String[] {panelPath + "." + featurePath};
        }

        @Override
        public ExternalTriggerMode[] getExternalTriggerModes()
        {
            return this.triggerModes;
        }

        @Override
        public Integer getExternalTriggerMode() {
            return currentMode;
        }

        /**
         * Has no effect on this device.
         */
        @Override
        public void sendSimulatedTriggerSignal() throws IOException {
        }
    }
}
