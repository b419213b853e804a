package com.ralvadex.omnidriver.spectrometer.remora;

import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_Remora;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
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
import java.util.Vector;

/** The Remora class is a model for a spectrometer attached to a Remora network
 * device. Commands and spectra are exchanged with the Remora over a socket.
 */
public class Remora extends NetworkSpectrometer 
    implements WavelengthCalibrationProvider, StrayLightCorrection, NonlinearityCorrectionProvider, 
     ThermoElectric {
    /** the scoreboard for the Remora spectrometers */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    /** Remora network component for source selection */
    private NetworkSourceGUIProvider network;
    /** Remora wavelength component for wavelength calibration */
    private WavelengthCalibrationGUIProvider wavelength;
    /** straylight component for straylight correction */
    private StrayLightCorrectionGUIProvider straylight;
    /** nonlinearity component for nonlinearity correction */
    private NonlinearityCorrectionGUIProvider nonlinearity;
    /** tec component for thermoelectric control */
    private ThermoElectricGUIProvider tec;
    /** the data socket used for communication with the Remora*/
    private Socket dataSocket = new Socket();
    /** the out byte[] we write to the Remora */
    private byte out[] = new byte[100];
    /** the last serial number read from the spectrometer */
    private String serialNumber = new String();
    private Configuration[] configurations = null;
    /**
     * 0 means SIMULATION, and openSpectrometer keeps 0 for any name it does not list.
     */
    private int spectrometerType = 0;  
    
    /** open the spectrometer at the given index */
    public Remora(int index) throws java.io.IOException {
        openSpectrometer(index);
    }
    /** open the spectrometer over an already connected socket */
    public Remora(Socket dataSocket) throws IOException{
        // The passed socket must already be connected. openSpectrometer queries it right away.
        if(!dataSocket.isConnected())
            throw new IOException("Socket is not connected.");
        this.dataSocket = dataSocket;
        // The numeric address text is stored, so it holds no host name and no leading '/'.
        this.address = dataSocket.getInetAddress().getHostAddress();
        this.port = dataSocket.getPort();
        
        openSpectrometer(0);
    }
    /** the protected getter for the scoreboard */
    protected Spectrometer[] getScoreboard(){
        return Remora.scoreboard;
    }
    
    
    
    /** Open the Remora; identify the attached spectrometer and initialize all features before returning */
    public void openSpectrometer(int index) throws java.io.IOException {
    	// getInfo throws unless dataSocket is already connected, so the socket must be connected
    	// before this runs.
    	String specType = getInfo(25);

        // Any name not listed below leaves spectrometerType at its initial 0, so it is handled
        // like SIMULATION.
        if((specType.equals("NONE")) || (specType.equals(""))){
            logger.severe("ERROR! No Hardware was found attached to the Remora!");
            throw new IOException("No Hardware Found!");
        }else if (specType.equals("SIMULATION")){
            spectrometerType = 0;
        }else if(specType.equals("HR2000")){
            spectrometerType = 4106;
        }else if(specType.equals("HR2000PLUS")){
            spectrometerType = 4118;
        }else if(specType.equals("HR4000")){
            spectrometerType = 4114;
        }else if(specType.equals("MAYA2000")){
            spectrometerType = 4140;
        }else if(specType.equals("MAYAPRO2000")){
        	spectrometerType = 4138;
        }else if(specType.equals("NIRQUEST256")){
            spectrometerType = 4136;
        }else if(specType.equals("NIRQUEST512")){
            spectrometerType = 4134;
        }else if(specType.equals("QE65000")){
            spectrometerType = 4120;
        }
        // Features are created before the channel is built, because the channel takes its
        // coefficients from wavelength.
        initFeatures(usb);
        initInfo();
        channelIndex = 0;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this,
            wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer()[0], channelIndex);

        // This first spectrumBase feeds the metadata below. finishConstruction then replaces it
        // with one built from the CCD pixel counts.
        spectrumBase = new SpectrometerInfo(
            getSerialNumber(), getFirmwareVersion(), getClass(), null, numChannels,
            numberOfPixels, numberOfDarkCCDPixels,
            maxIntensity,integrationTimeMinimum, integrationTimeMaximum, 
            integrationTimeIncrement, integrationTimeBase);
        channels[channelIndex].generateMetadata(spectrumBase, channelIndex);
        // The wavelength, stray light, nonlinearity and tec objects are created again here. The
        // channel keeps the coefficients read above.
        finishConstruction();
        // index is used only in this log line. The type always comes from info slot 25.
        logger.fine("Remora network spectrometer has been opened at index " + index);
    }

    /** Initialize spectrometer-specific quantities */
    protected void initInfo(){
        switch(spectrometerType){
            case 0:
                integrationTimeMinimum = 3000;
                integrationTimeMaximum = 65535000;
                integrationTimeIncrement = 1000;
                integrationTimeBase = 1;

                numberOfCCDPixels = 2048;
                numberOfDarkCCDPixels = 24;
                maxIntensity = 65535;
                // Two bytes per pixel plus one trailing byte that formatData checks. For 2048
                // pixels that gives 4097.
                rawData = new byte[numberOfCCDPixels*2+1];
                break;
            case 4106:
                integrationTimeMinimum = 3000;
                integrationTimeMaximum = 65535000;
                integrationTimeIncrement = 1000;
                integrationTimeBase = 1;
                
                numberOfCCDPixels = 2048;
                numberOfDarkCCDPixels = 24;
                maxIntensity = 4095;
                
                rawData = new byte[numberOfCCDPixels*2+1];
                
                benchSlot = 15;
				spectrometerConfigSlot = 16;
                break;
            case 4118:
                integrationTimeMinimum = 1000;
                integrationTimeMaximum = 65535000;
                integrationTimeIncrement = 10;
                integrationTimeBase = 1;
                                
                numberOfCCDPixels = 2048;
                numberOfDarkCCDPixels = 24;
                maxIntensity = 16383;
                
                rawData = new byte[numberOfCCDPixels*2+1];      
                
                benchSlot = 15;
                spectrometerConfigSlot = 16;
                break;
            case 4114:
                integrationTimeMinimum = 10;
                integrationTimeMaximum = 65535000;
                integrationTimeIncrement = 10;
                integrationTimeBase = 1;
                
                numberOfCCDPixels = 3648;
                numberOfDarkCCDPixels = 13;
                maxIntensity = 16383;
                
                // This buffer is larger than two bytes per pixel: 3648 * 2 + 1 = 7297, against
                // 7681 here. readSpectrum fills all 7681 bytes, and formatData reads the first
                // 7296 and checks the final byte.
                rawData = new byte[7681];
                
                benchSlot = 15;
				spectrometerConfigSlot = 16;
                break;
            case 4120:
                integrationTimeMinimum = 8000;
                integrationTimeMaximum = 1600000000;
                integrationTimeIncrement = 1000;
                integrationTimeBase = 1;
                
                numberOfCCDPixels = 1044;
                numberOfDarkCCDPixels = 3;
                maxIntensity = 65535;
                
                // This gives 2560 data bytes for 1044 pixels, so only the first 2088 are
                // formatted.
                rawData = new byte[2561];
                
                benchSlot = 15;
				spectrometerConfigSlot = 16;
                break;
            case 4134:
                integrationTimeMinimum = 1000;
                integrationTimeMaximum = 1600000000;
                integrationTimeIncrement = 1000;
                integrationTimeBase = 1;
                
                numberOfCCDPixels = 512;
                numberOfDarkCCDPixels = 0;
                maxIntensity = 65535;
                
                rawData = new byte[numberOfCCDPixels*2+1];
                
                benchSlot = 15;
				spectrometerConfigSlot = 16;
                break;
            case 4136:
                integrationTimeMinimum = 1000;
                integrationTimeMaximum = 1600000000;
                integrationTimeIncrement = 1000;
                integrationTimeBase = 1;
                
                numberOfCCDPixels = 256;
                numberOfDarkCCDPixels = 0;
                maxIntensity = 65535;
                
                rawData = new byte[numberOfCCDPixels*2+1];
                
                benchSlot = 15;
				spectrometerConfigSlot = 16;
                break;
            case 4138:
                integrationTimeMinimum = 13000;
                integrationTimeMaximum = 1600000000;
                integrationTimeIncrement = 1000;
                integrationTimeBase = 1;
                
                numberOfCCDPixels = 2068;
                numberOfDarkCCDPixels = 8;
                maxIntensity = 65535;
                
                // This gives 4608 data bytes for 2068 pixels, so only the first 4136 are formatted
                // before the trailing byte is checked.
                rawData = new byte[4609];
                
                benchSlot = 15;
				spectrometerConfigSlot = 16;
                break;
            case 4140:
                integrationTimeMinimum = 15000;
                integrationTimeMaximum = 1600000000;
                integrationTimeIncrement = 1000;
                integrationTimeBase = 1;
                
                numberOfCCDPixels = 2080;
                numberOfDarkCCDPixels = 16;
                maxIntensity = 65535;
                
                // This gives 4608 data bytes for 2080 pixels, so only the first 4160 are
                // formatted.
                rawData = new byte[4609];
                
                benchSlot = 15;
				spectrometerConfigSlot = 16;
                break;
            // An unlisted type leaves every size field and rawData at its earlier value.
            default:
                logger.severe("ERROR! Unknown Spectrometer Type!");                    
        }
    }

    /** Initialize GUI provider features */
    protected void initFeatures(USBInterface usb) throws IOException{
        network  = new NetworkSourceImpl(usb, this);
        reInitFeatures(usb);
    }

    /** Initialize GUI provider features, minus the Network Source feature */
    protected void reInitFeatures(USBInterface usb) throws IOException{
        wavelength = new WavelengthCalibrationImpl(this.usb, this);
        straylight = new StrayLightCorrectionImpl(this.usb, this);
        nonlinearity = new NonlinearityCorrectionImpl(this.usb, this);

        // tec is assigned only for types 4120, 4136 and 4134. The TEC methods below rely on one of
        // these types, and getGUIFeatures lists tec for the same three.
        switch(spectrometerType){
            case 4120:
                tec = new ThermoElectricImpl_Remora(this.usb, dataSocket, productID);
                break;
            case 4136:
                tec = new ThermoElectricImpl_Remora(this.usb, dataSocket, productID);
                break;
            case 4134:
                tec = new ThermoElectricImpl_Remora(this.usb, dataSocket, productID);
                break;
        }
    }
    
    /** finish construction by initializing fields that were derived from spectrometerType */
    protected void finishConstruction() throws IOException{
        numberOfPixels = numberOfCCDPixels;
        numberOfDarkPixels = numberOfDarkCCDPixels;
        // These are set for every type, including SIMULATION, which initInfo leaves without them.
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        
        spectrumBase = new SpectrometerInfo(
            getSerialNumber(), getFirmwareVersion(), getClass(), null, 1,
            getNumberOfCCDPixels(), getNumberOfDarkCCDPixels(),
            getMaxIntensity(), getIntegrationTimeMinimum(), 
            getIntegrationTimeMaximum(), getIntegrationTimeIncrement(), 
            getIntegrationTimeBase());
        // network is not recreated, so its state survives a reconnect. Every other feature object
        // is replaced.
        reInitFeatures(usb);
    }
    
    /** return an array of available GUI providers. */
    @Override
    public GUIProvider[] getGUIFeatures(){
        Vector <GUIProvider> features = new Vector<GUIProvider>();
        features.add(network);
        features.add(wavelength);
        features.add(straylight);
        features.add(nonlinearity);
        // This must list the same types that reInitFeatures gives a tec to.
        switch(spectrometerType){
            case 4120:
                features.add(tec);
                break;
            case 4134:
                features.add(tec);
                break;
            case 4136:
                features.add(tec);
                break;
        }
        GUIProvider[] array = features.toArray(new GUIProvider[0]);
        return array;
    }

    /**
     * Obtain the serial number from the spectrometer
     * @throws java.io.IOException if serial number cannot be obtained
     * @return the serial number
     */
    public String getSerialNumber() throws IOException {
        // When not connected, the last value read is returned. Before any read, that value is an
        // empty string.
        if (this.dataSocket.isConnected()) {
            serialNumber = getInfo(0);
        }
        return serialNumber;
    }
        
    public String getFirmwareVersion() throws java.io.IOException{
    	// No version is read from the device. This always returns "Unknown".
    	firmwareVersion = "Unknown";
    	return firmwareVersion;
    }

    /**
     * Stability scans are not performed for this spectrometer; does nothing.
     */
    @Override
    protected void doStabilityScan(int numberOfScans) throws IOException {
    }
    
    /** The saturation intensity is not available; always returns -1. */
    public int getSaturationIntensity()
	{
		// -1 here means the value is not available from this device.
		return -1;
	}

    /**
     * Setting the saturation intensity is not supported.
     *
     * @return always false
     */
    public boolean setSaturationIntensity(int intensity, String key)
    {
    	return false;
    }

    /** Close the spectrometer by disconnecting the socket. */
    public void closeSpectrometer() throws java.io.IOException {
        disconnect();
    }


    /** Does nothing. */
    protected void finalize() {
    }

    /**
     * Return information about the spectrometer from the given info slot.
     * For slot 5 (version info) a second field following a single NUL is
     * appended after a space.
     *
     * @param slot the slot number desired
     * @return String the info from the spectrometer 
     * @exception IOException
     */
    public String getInfo(int slot) throws IOException {
        if (true == dataSocket.isClosed() || false == dataSocket.isConnected()) 
            throw new IOException("Cannot read info when socket is closed");
            synchronized (in) { 
                synchronized (out) {  
                    int i;
                    int len;
                    out[0] = (byte)5;
                    // Only one byte of slot is sent after command byte 5.
                    out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(slot));
                    String strRet = "";
                    try	{
                        dataSocket.getOutputStream().write(out,0,2);
                    }
                    catch(Exception e) {
                        reconnect();
                        throw new IOException("Failed to write to device, attempting to reconnect");
                    }
                    try	{
                        // The reply is 17 bytes, read in full.
                        new DataInputStream(dataSocket.getInputStream()).readFully(in,0,17);
                    }
                    catch(Exception e) {
                        reconnect();
                        throw new IOException("Failed to read from device, attempting to reconnect");
                    }
                    // The text starts after the first two bytes of the reply. It ends at the first
                    // NUL or at index 17.
                    i = 2;
                    while (in[i] != 0 && i < 17)
                    {
                        strRet += ((char)in[i++]);
                    }
                    if (5 == slot) // only for ver info 
                    {
                        // For example, a reply holding "1.0", one NUL, then "ab" yields "1.0 ab".
                        // Two NULs in a row end the string at "1.0".
                        if (i < 16 && in[i] == 0 && in[i+1] != 0) // single NULL in midway or end followed by something -> ver + day info
                        {
                            i = i + 1;
                            strRet += " ";
                            while (in[i] != 0 && i < 17) {
                                strRet += (char)in[i++];
                            }
                        }
                    }
                    return strRet;
          } // synchronized (out)
        } // synchronized (in)
    } // public String getInfo(int slot)

    /**
     * Return information about the spectrometer from the given info slot as
     * the 15 raw bytes of the slot.
     *
     * @param slot the slot number desired
     * @return byte array containing the info
     * @throws IOException when socket failure
    */
    public byte[] getInfoBytes(int slot) throws IOException {
    	if (true == dataSocket.isClosed() || false == dataSocket.isConnected()) 
            throw new IOException("Cannot read info when socket is closed");
        synchronized (in)
        { synchronized (out)
            {
                int i;
                int len;
                byte[] byteArray = new byte[15];
                out[0] = (byte)5;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(slot));
                String strRet = "";
                try
                {
                    dataSocket.getOutputStream().write(out,0,2);
                }
                catch(Exception e)
                {
                    reconnect();
                    throw new IOException("Failed to write to device, attempting to reconnect");
                }
                try
                {
                    new DataInputStream(dataSocket.getInputStream()).readFully(in,0,17);
                }
                catch(Exception e)
                {
                    reconnect();
                    throw new IOException("Failed to read from device, attempting to reconnect");
                }
                // Bytes 2 through 16 are copied unchanged, with no NUL handling.
                for (i = 0; i < 15; i++)
                {
                    byteArray[i] = in[i+2];
                }
                return byteArray;
            } // synchronized (out)
        } // synchronized (in)
    } // public byte[] getInfoBytes(int slot)	

    @Override
    public void connectToSource(String address, int port) {
        synchronized(this) {
        try {
                if(dataSocket.isConnected())
                    dataSocket.close();
                // An existing connection is closed first, so only one socket is ever held.
                dataSocket = new Socket(address, port);
                // A timeout of 0 means reads wait indefinitely for the device.
                dataSocket.setSoTimeout(0);
                // Linger is off, so close() returns without waiting for unsent data.
                dataSocket.setSoLinger(false, 1);
                // This re-reads the serial number over the new socket and rebuilds the feature
                // objects.
                finishConstruction();
        }
        catch(Exception e) {
            // Every failure is swallowed. Callers learn of it only through isConnected() returning
            // false.
            try { dataSocket.close(); } catch(IOException ce) {}
            dataSocket = new Socket();
        }
        }
    }

    @Override
    public boolean isConnected(){
        synchronized(this) {
            return dataSocket.isConnected();
        }
    }

    /** 
     * get the name of this spectrometer
     */
    public String getName(){
        return "Remora";
    }

    @Override
    public void disconnect() {
        try{
            // An error from close() is ignored.
            dataSocket.close();
        }
        catch(Exception e) {}
        // Socket.isConnected() stays true after close() on a socket that was connected. Replacing
        // it with a fresh, unconnected socket is what makes later connection checks fail.
        dataSocket = new Socket();
    }

    /**
     * This method does the work of converting the raw data (byte[] rawData) 
     * into the double[] spectrum buffer.  The result is that the spectrum is
     * ready for graphing.
     * @return This method actually return's the same object passed into it.
     */
    protected Spectrum formatData(byte[] data, Spectrum doubleSpectrum) throws IOException {
        byte zero = (byte)0;
        double[] spectrum = doubleSpectrum.getSpectrum();
        int lsb;
        int msb;
        int i;
		logger.finest("Formatting data");
        // The flag is cleared first, so it reflects only this scan. Any pixel at or above
        // maxIntensity sets it.
        doubleSpectrum.setSaturated(false);
        // The last byte of the buffer is expected to be 'i'. A mismatch is only logged and the
        // data is still formatted.
        if (data[data.length-1] != (byte)'i') {
            logger.severe("Lost Synchronization with the spectrometer!");
        } 
        // The loop bounds come from numberOfCCDPixels, so rawData must hold at least 2 *
        // numberOfCCDPixels bytes before the trailing byte.
        if(spectrometerType == 0) {
            i = 0;
            while (i < numberOfCCDPixels) {
                lsb = data[2*i];
                msb = data[(2*i)+1];
                // The bytes are stored as pairs, low byte first. For 2048 pixels that is 4096 data
                // bytes plus the trailing byte.
                int pix = ByteRoutines.makeDWord(zero,zero,(byte)(msb),(byte)(lsb));
                if(pix >= maxIntensity){
                    doubleSpectrum.setSaturated(true);
                }
                spectrum[i++] =  pix;
            }
        }else if(spectrometerType == 4106) {
            // LSBs and MSBs arrive in alternating 64-byte packets
            for (i = (spectrum.length - 1); i >= 0; i--) {
                int lsbPacket = i >> 6;
                int msbPacket = lsbPacket + 1;
                // Each 128-byte group carries 64 low bytes followed by the 64 matching high bytes.
                // For pixel 70, the block is 70 >> 6 = 1, the low byte is at 64 + 70 = 134 and the
                // high byte is at 128 + 70 = 198. The largest index read, 4095 for pixel 2047,
                // fits the 4097-byte buffer.
                lsb = data[(lsbPacket << 6) + i];
                msb = data[(msbPacket << 6) + i];
                // Only the low 12 bits are kept. The saturation test compares against maxIntensity
                // 4095 for this type.
                int pix = ByteRoutines.makeDWord(zero,zero,(byte)(msb),(byte)(lsb)) & 0x00000FFF;
                if(pix >= maxIntensity){
                	doubleSpectrum.setSaturated(true);
                }
                spectrum[i] = pix;
            } 
        } else if (spectrometerType == 4118 || spectrometerType == 4114) {
            for (i=0; i < numberOfCCDPixels; i++) {
                // little-endian two byte unsigned integer
                lsb = data[2*i]; 
                msb = data[(2*i)+1];
                // Bit 13 of the raw word is flipped before use. For example, raw 0x0000 becomes
                // 8192 and raw 0x2000 becomes 0. Saturation is tested on the flipped value.
                int pix = (ByteRoutines.makeDWord(zero,zero,(byte)(msb),(byte)(lsb))) ^ 0x2000;
                if(pix >= maxIntensity){
                    doubleSpectrum.setSaturated(true);
                }
                spectrum[i] = pix;
            }
		} else if (spectrometerType == 4120 || spectrometerType == 4136
				|| spectrometerType == 4134) {         
			for (i=0; i < numberOfCCDPixels; i++) {
				// little-endian two byte unsigned integer
				lsb = data[2*i];
				msb = data[(2*i)+1];
				// Bit 15 of the raw word is flipped before use. For example, raw 0x8000 becomes 0
				// and raw 0x0000 becomes 32768. Saturation is tested on the flipped value.
				int pix = ByteRoutines.makeDWord(zero,zero,(byte)(msb),(byte)(lsb)) ^ 0x8000;
				if(pix >= maxIntensity){
					doubleSpectrum.setSaturated(true);
				}
				spectrum[i] = pix;
			}
		} else if (spectrometerType == 4138 || spectrometerType == 4140){
				for (i=0; i < numberOfCCDPixels; i++) {
					lsb = data[2*i];
					msb = data[(2*i)+1];
					int pix = ByteRoutines.makeDWord(zero ,zero , (byte)(msb), (byte)(lsb));
					if (pix >= maxIntensity) {
						doubleSpectrum.setSaturated(true);
					}
					spectrum[i] = pix;
				}
        } else {
			// Reached only if spectrometerType holds a value that none of the branches above
			// lists.
			throw new IllegalStateException("Unknown Spectrometer Type; Cannot format spectrum!");
		}
		return doubleSpectrum;
	}

    
    /**
     * send the 0x03 set strobe command to the spectrometer
     */
    public void setStrobeEnable(boolean desired) throws IOException {
    	synchronized(out) { 
            if (true == dataSocket.isClosed() || false == dataSocket.isConnected()) 
                throw new IOException("Cannot control strobe when socket is closed");
            // On the first call strobeOn is null. It is set to the requested state and the command
            // is still sent, without a stability scan.
            if (strobeOn == null)
                strobeOn = new Boolean(desired);
            else if (strobeOn.booleanValue() == desired) {
                logger.fine("Desired strobe enable state already set, not pushing to spectrometer");
                return;
            }
            // The state is sent as a 16-bit value after command 3: 1 for on and 0 for off.
            int strobe = 1;
            if (false == desired) strobe = 0;
            out[0] = (byte)3;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(strobe));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(strobe));
            try {
                dataSocket.getOutputStream().write(out,0,3);
            }
            catch(Exception e) {
                reconnect();
                throw new IOException("Failed to write to device, attempting to reconnect");
            }
            if (desired != strobeOn.booleanValue()) {
                   // doStabilityScan does nothing in this class, so this call has no effect here.
                   if (isStabilityScan()) doStabilityScan(1); 
            }
            // strobeOn is updated only after a successful write. After a failed write, the next
            // call with the same value is sent again.
            if (desired) strobeOn = Boolean.TRUE; else strobeOn = Boolean.FALSE;
			logger.fine("Strobe enabled: " + desired);
        } // end synchronized (out)
    } // public void setStrobeEnable(boolean desired) 

    /**
     * send the 0x02 set integration time command to the spectrometer.
     * The requested time is clamped to the supported minimum and maximum.
     */	
    public void setIntegrationTime(int time) throws IOException {
		// This takes only out. A spectrum read in getSpectrum holds out until the download ends,
		// so a change never splits a transfer.
		synchronized (out) { // only change integration time AFTER a spectrum has completed downloading
            if (true == dataSocket.isClosed() || false == dataSocket.isConnected())
                    throw new IOException("Cannot set integration time when socket is closed");
            // The comparison uses the requested value before clamping. A request outside the range
            // is therefore sent again each time, because the stored value differs from it.
            boolean needStabilityScan = (integrationTime != time);
            if (false == needStabilityScan) {
                    logger.fine("Desired integration time already set, not pushing to spectrometer");
                    return;
            }			
            int maxIntTime = getIntegrationTimeMaximum();
            int minIntTime = getIntegrationTimeMinimum();
            if (time < minIntTime) {
                    time = minIntTime;
            } else if (time > maxIntTime) {
                    time = maxIntTime;
            }
            // The clamped value is stored only after a successful write, so a failed write can be
            // retried with the same value.
            int clampedTime = time;
            time = time / getIntegrationTimeBase();
            out[0] = (byte)2;
            // Command 2 is followed by four bytes, low byte first. For example, 100000 =
            // 0x000186A0 goes out as A0 86 01 00.
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(time));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(time));
            out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(time));
            out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(time));
            try {
                dataSocket.getOutputStream().write(out,0,5);
            }
            catch(Exception e) {
                reconnect();
                throw new IOException("Failed to write to device, attempting to reconnect");
            }			
            integrationTime = clampedTime;
            logger.fine("Integration time set to: " + time);
        } // end synchronized (out)
    } // public void setIntegrationTime(int time) throws IOException
    
    /**
     * request and read a spectrum into the given spectrum object
     * @return Spectrum the read spectrum
     * @param result the spectrum to fill
     * @throws IOException when socket failure 
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#getSpectrum(Spectrum)
     */
    public Spectrum getSpectrum(Spectrum result) throws IOException { 
    	logger.finest("Getting spectrum...");
		// This flag is cleared for each spectrum. Nothing in this class sets it.
		timeoutOccurredFlag = false;
        // The connection is checked again inside the locks. If it drops in between, an
        // IOException is thrown.
        if (!dataSocket.isConnected()) 
            throw new IOException("Network spectrometer not connected!");
        synchronized(in) { 
           synchronized(out) {
			    // check the connection again now that the locks are held
			    if (dataSocket.isConnected()) {
					requestSpectrum();
					readSpectrum();
			    } else {
					throw new IOException("Network spectrometer not connected!");
			    }
		        result.setSaturated(false);
				// Formatting happens while both locks are held, so no other getSpectrum call can
				// refill rawData meanwhile.
				formatData(rawData,result);
			}
		}
		return result;
    }
            
    /**
     * request a spectrum from the spectrometer
     * @throws java.io.IOException if cannot connect or write fails
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#requestSpectrum()
     */
    protected void requestSpectrum() throws IOException {
        if (true == dataSocket.isClosed() || false == dataSocket.isConnected()) 
            throw new IOException("Cannot request spectrum when socket is closed");
            synchronized (out) {
                logger.finer("Spectrum requested.");
                // A spectrum request is the single command byte 9. The reply is read by
                // readSpectrum.
                out[0] = (byte)9;
                try {
                        dataSocket.getOutputStream().write(out,0,1);
                }
                catch(Exception e) {
                        reconnect();
                        throw new IOException("Failed to write to device, attempting to reconnect");
                }
           }
    }
    
    /**
     * read a spectrum from the spectrometer
     * @throws java.io.IOException if cannot connect or read fails
     * @see com.ralvadex.omnidriver.spectrometer.Spectrometer#readSpectrum()
     */
    protected void readSpectrum() throws IOException {
        if (true == dataSocket.isClosed() || false == dataSocket.isConnected()) 
            throw new IOException("Cannot read spectrum when socket is closed");
        // rawData is locked, so no other caller using this lock can change the buffer during the
        // download.
        synchronized (rawData) {
            int len = 0;
            int tempLen = 0;
            try {
                // A socket read may return only part of the data, so reading repeats until rawData
                // is full.
                while(len<rawData.length)
                {
                        tempLen = dataSocket.getInputStream().read(rawData,len,rawData.length-len);
                        len += tempLen;
                }
            }
            catch(Exception excp) {
                reconnect();
                throw new IOException("Failed to read from device, attempting to reconnect");
            }
            // This lower bound is two bytes per pixel plus the trailing byte. For 3648 pixels that
            // is 7297.
            if (len < getNumberOfPixels()*2+1) throw new IOException("Got a short read ("+len+" bytes)");
       }
    }
    
    public void reconnect() {
        // Reconnection is handled by the network feature, which is created once in initFeatures.
        network.reconnect();
    }
    
    /** 
     * Read the wavelength calibration coefficients from the spectrometer
     * @return an array of Coefficients
     * @see com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider#readWavelengthCalibrationCoefficientsFromSpectrometer()
     */
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer(){
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }
    
    /**
     * Write the array of coefficients to the spectrometer.
     * @param coefficients the array of Coefficients 
     * @throws IOException IOException when socket failure
     * @see com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider#writeWavelengthCoefficientsToSpectrometer(com.ralvadex.omnidriver.spectrometer.Coefficients[])
     */
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }
    
    /** 
     * Get the array of coeffient objects.
     * @return an array of Coefficients
     * @see com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider#getWavelengthCalibrationCoefficients()
     */
    public Coefficients[] getWavelengthCalibrationCoefficients(){
        return wavelength.getWavelengthCalibrationCoefficients();
    }
    
    /**
     * set the array of coefficients
     * @param coefficients the array of Coefficients object
     * @see com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider#setWavelengthCalibrationCoefficients(com.ralvadex.omnidriver.spectrometer.Coefficients[])
     */
    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients){
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }
    
    // Get the wavelengths for the indexth detector channel.
    //
    // Args: index -- channel index
    // Returns: the set of wavelengths
    public double[] getWavelengths(int index){
        return wavelength.getWavelengths(index);
    }
    
    // Set the wavelengths for the indexth detector channel.
    //
    // Args: wavelengths[] to use
    //       index -- channel index on which to take action
    public void setWavelengths(double[] wavelengths, int index){
        wavelength.setWavelengths(wavelengths, index);
    }
    
    /**
     * Turn the TEC on or off.
     * @param desired the desired state
     * @throws IOException IOException when socket failure
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setTECEnable(boolean)
     */
    public void setTECEnable(boolean desired) throws IOException {
        tec.setTECEnable(desired);
    }
    
    /**
     * Get the TEC enabled/disabled state.
     * @return a Boolean object
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getTECEnable()
     */
    public Boolean getTECEnable(){
        return tec.getTECEnable();
    }
    
    /**
     * Run/stop the fan of the TEC.
     * @param desired whether or not to start the fan
     * @throws IOException if unable to control TEC.
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setFanEnable(boolean)
     */
    public void setFanEnable(boolean desired) throws IOException {
        tec.setFanEnable(desired);
    }
    
    /**
     * Get the fan enabled/disabled state.
     * @return a Boolean object
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getFanEnable()
     */
    public Boolean getFanEnable(){
        return tec.getFanEnable();
    }
    
    /**
     * Get the detector temperature.
     * @return the detector temperature in degrees Celsius
     * @throws IOException if unable to read temperature
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorTemperatureCelsius()
     */
    public double getDetectorTemperatureCelsius() throws IOException {
        return tec.getDetectorTemperatureCelsius();
    }
    
    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        return tec.getDetectorTemperatureSetPointCelsius();
    }
    
    public void setDetectorSetPointCelsius(double desiredTemperature) throws IOException {
        tec.setDetectorSetPointCelsius(desiredTemperature);
    }
    
    public Double getDetectorSetPointCelsius(){
        return tec.getDetectorSetPointCelsius();
    }
    
    /**
     * Get the minimum TEC temperature that can be set.
     * @return the minimum TEC set point that the TEC can be set to
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointMinimumCelsius()
     */
    public double getSetPointMinimumCelsius(){
        return tec.getSetPointMinimumCelsius();
    }
    
    /**
     * Get the maximum TEC temperature that can be set.
     * @return the maximum TEC set point that the TEC can be set to
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointMaximumCelsius()
     */
    public double getSetPointMaximumCelsius(){
        return tec.getSetPointMaximumCelsius();
    }
    
    /**
     * Get the smallest allowed TEC temperature increment.
     * @return the smallest allowed TEC temperature increment
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointIncrementCelsius()
     */
    public double getSetPointIncrementCelsius(){
        return tec.getSetPointIncrementCelsius();
    }

    public boolean isSaveTECStateEnabled() {
        // This check uses productID, not spectrometerType.
        if (productID == 4120) {
            return tec.isSaveTECStateEnabled();
        } else {
            return false;
        }
    }

    public void saveTECState() throws IOException {
        if (productID == 4120) {
            tec.saveTECState();
        } else {
            // Other product IDs get an unchecked exception, not an IOException.
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    
    /** 
     * Write the stray light correction coefficients to the spectrometer.
     * @param coefficients the coefficients to write out
     * @throws IOException IOException when socket failure
     * @see com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection#writeStrayLightCoefficientToSpectrometer(com.ralvadex.omnidriver.spectrometer.Coefficients[])
     */
    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients) throws IOException {
        straylight.writeStrayLightCoefficientToSpectrometer(coefficients);
    }
    
    /** 
     * read the stray light correction coefficients from the spectrometer
     * @return the coefficient array read in
     * @see com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection#readStrayLightCorrectionCoefficientFromSpectrometer()
     */
    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer(){
        return straylight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }
    
    /** 
     * set the stray light correction coefficients to use
     * @param coefficients an array of coefficient objects
     * @see com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection#setStrayLightCorrectionCoefficient(com.ralvadex.omnidriver.spectrometer.Coefficients[])
     */
    public void setStrayLightCorrectionCoefficient(Coefficients[] coefficients){
        straylight.setStrayLightCorrectionCoefficient(coefficients);
    }
    
    /** 
     * get the array of stray light correction coefficients being used
     * @return the array of coefficients
     * @see com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection#getStrayLightCorrectionCoefficient()
     */
    public Coefficients[] getStrayLightCorrectionCoefficient(){
        return straylight.getStrayLightCorrectionCoefficient();
    }
    
    /** 
     * @param index the channel to read stray light for
     * @return the strayLight value
     * @see com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection#getStrayLight(int)
     */
    public double getStrayLight(int index) {
        return straylight.getStrayLight(index);
    }
    
    /** 
     * @param strayLight the StrayLight value to set
     * @param index the channel to set stray light for
     * @see com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection#setStrayLight(double, int)
     */
    public void setStrayLight(double strayLight, int index) {
        straylight.setStrayLight(strayLight, index);
    }
    
    /**
     * write the coefficients out to the spectrometer
     * @param coefficients the array of coefficients to write out
     * @throws java.io.IOException if cannot connect or write fails
     * @see com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider#writeNonlinearityCoefficientsToSpectrometer(Coefficients[])
     */
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }
    
    /**
     * read the non-linearity coefficients from the spectrometer
     * @see com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider#readNonlinearityCoefficientsFromSpectrometer()
     */
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer(){
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }
    
    /**
     * set the array of non-linearity coefficients to use
     * @param coefficients the array of non-linearity coefficients to use
     * @see com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider#setNonlinearityCoefficients(Coefficients[])
     */
    public void setNonlinearityCoefficients(Coefficients[] coefficients){
        nonlinearity.setNonlinearityCoefficients(coefficients);
    }
    
    /**
     * get the array of non-linearity coefficients being used
     * @return the array of non-linearity coefficients
     * @see com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider#getNonlinearityCoefficients()
     */
    public Coefficients[] getNonlinearityCoefficients(){
        return nonlinearity.getNonlinearityCoefficients();
    }
    
    /**
     * get the array of non-linearity coefficients being used for a single channel
     * @return the array of non-linearity coefficients
     * @see com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider#getNonlinearityCoefficientsSingleChannel(int)
     */
    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex){
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }
    
    /**
     * set the non-linearity coefficients for a single channel
     * @param coefficients the array of non-linearity coefficients to set
     * @param channelIndex the channel to set Coefficients for
     * @see com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider#setNonlinearityCoefficientsSingleChannel(double[], int)
     */
    public void setNonlinearityCoefficientsSingleChannel(double[] coefficients, int channelIndex){
        nonlinearity.setNonlinearityCoefficientsSingleChannel(coefficients, channelIndex);
    }

/**
 * Each line holds a method name and its JVM type descriptor, separated by a comma.
 */
private static String __extern__ = 
	"__extern__\n" +
	"<init>,(I)V\n" +
	"<init>,(Ljava/net/Socket;)V\n" +
	"openSpectrometer,(I)V\n" +
	"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
	"getSerialNumber,()Ljava/lang/String;\n" +
	"getFirmwareVersion,()Ljava/lang/String;\n" +
	"getSaturationIntensity,()I\n" +
	"setSaturationIntensity,(ILjava/lang/String;)Z\n" +
	"closeSpectrometer,()V\n" +
	"getInfo,(I)Ljava/lang/String;\n" +
	"getInfoBytes,(I)[B\n" +
	"connectToSource,(Ljava/lang/String;I)V\n" +
	"isConnected,()Z\n" +
	"getName,()Ljava/lang/String;\n" +
	"disconnect,()V\n" +
	"setStrobeEnable,(Z)V\n" +
	"setIntegrationTime,(I)V\n" +
	"getSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n" +
	"reconnect,()V\n" +
	"readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"getWavelengths,(I)[D\n" +
	"setWavelengths,([DI)V\n" +
	"setTECEnable,(Z)V\n" +
	"getTECEnable,()Ljava/lang/Boolean;\n" +
	"setFanEnable,(Z)V\n" +
	"getFanEnable,()Ljava/lang/Boolean;\n" +
	"getDetectorTemperatureCelsius,()D\n" +
	"getDetectorTemperatureSetPointCelsius,()D\n" +
	"setDetectorSetPointCelsius,(D)V\n" +
	"getDetectorSetPointCelsius,()Ljava/lang/Double;\n" +
	"getSetPointMinimumCelsius,()D\n" +
	"getSetPointMaximumCelsius,()D\n" +
	"getSetPointIncrementCelsius,()D\n" +
	"isSaveTECStateEnabled,()Z\n" +
	"saveTECState,()V\n" +
	"writeStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"readStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"setStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"getStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"getStrayLight,(I)D\n" +
	"setStrayLight,(DI)V\n" +
	"writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	"getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	"getNonlinearityCoefficientsSingleChannel,(I)[D\n" +
	"setNonlinearityCoefficientsSingleChannel,([DI)V\n" +
	"";
}
