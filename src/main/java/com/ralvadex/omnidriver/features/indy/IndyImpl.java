/*
 * Controls plug-in I/O modules (general-purpose I/O, analog voltage inputs and outputs, 4-20 mA
 * current inputs and outputs, and excitation) by sending request messages addressed to 5000 and
 * parsing the fixed-length replies into small value objects. At construction the module count and
 * each module's fixed info are fetched once and cached in indyModules, and nearly every per-module
 * method checks its index against that cache. Queries send a request and then read a reply while
 * holding the in lock and then the out lock, so each request stays paired with its own reply;
 * commands only send and hold just the out lock. The Network subclass carries the bytes over a
 * socket, and the USB subclass carries them as bulk transfers with a two-byte header and reads
 * replies in chunks of at most 64 bytes.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * Subclasses supply the transport through setContext, sendMessage and getMessage. Everything else
 * (message building, locking and validation) is shared here.
 */
public abstract class IndyImpl implements IndyGUIProvider {
    /**
     * Its length is the module count used by every index check. An empty array makes every index
     * invalid, so a failed discovery leaves an object that rejects all per-module calls rather
     * than one holding null entries.
     */
    protected IndyFixedInfo[] indyModules = new IndyFixedInfo[0];
    /**
     * Upper bound of 65535 counts, checked by setVoltageOutputCounts through
     * getVoltageOutputMaximumCounts.
     */
    private static final int MAX_V_DAC_COUNTS = 0xFFFF;
    /**
     * Upper bound of 10000 counts for the current-output setters and the calibration setters.
     */
    private static final int MAX_420_DAC_COUNTS = 10000;

    /**
     * Receives reply bytes. It also serves as the first lock taken by every request-and-reply
     * exchange.
     */
    protected final byte[] in;
    /**
     * Staging buffer for outgoing bytes in the USB transport. It also serves as the lock taken by
     * every send.
     */
    protected final byte[] out;
    
    /**
     * Sole constructor, for invocation by subclass constructors.
     */
    IndyImpl(byte[] in, byte[] out, Object context) {
        // The buffers must be assigned before getModuleInfo runs, because they are both the lock
        // objects and the transport's working storage.
        this.in = in;
        this.out = out;
        // setContext must run before getModuleInfo so the subclass has its socket or USB interface
        // when the first message is sent. Subclass fields are initialised only after this
        // constructor returns, so the socket and usb fields must keep having no initialiser; an
        // initialiser would overwrite the value set here.
        setContext(context);
        // Any failure during discovery, including an IOException from a later getFixedInfo call,
        // resets the list to empty. Construction therefore never throws for device errors; it
        // yields zero modules instead.
        try {
            getModuleInfo();
        } catch (Exception e) {
            e.printStackTrace();
            this.indyModules = new IndyFixedInfo[0];
        }
    }

    // -----------------------------------------------------------------------------
    // Abstract Methods (transport-specific)
    // -----------------------------------------------------------------------------

    /**
     * @throw IOException
     */
    protected abstract void sendMessage(byte[] message) throws IOException;

    /**
     * @throw IOException
     */
    protected abstract byte[] getMessage(int len) throws IOException;

    /**
     * Called from the superclass constructor, before the subclass constructor body runs.
     */
    protected abstract void setContext(Object o);

    // -----------------------------------------------------------------------------
    // XXX - PROTECTED HELPER METHODS
    // -----------------------------------------------------------------------------

    /**
     * 
     * @throws IOException
     */
    protected void getModuleInfo() throws IOException {
        DispatchProtocolMessage msg;
        byte[] data;
        
        // The count request sets no payload, unlike the per-module requests that follow. The reply
        // is the 68-byte block read below.
        msg = new DispatchProtocolMessage();
        msg.setTo(5000L);
        msg.setMessageType(5000L);
    
        // Every request-and-reply exchange locks in first and then out. The order is the same
        // everywhere, so two threads cannot deadlock, and another thread's send cannot slip
        // between this request and its reply.
        synchronized (in) {
            synchronized (out) {
                sendMessage(msg.toByteStream());
                // The reply length is fixed for each request. Both transports read exactly this
                // many bytes.
                data = getMessage(68);
            }
        }
        // If the response object rejects the data with IllegalArgumentException, discovery falls
        // back to zero modules here rather than through the constructor's catch.
        try {
            IndyModuleCountResponse response = new IndyModuleCountResponse(
                    data);
            // The array is sized before the loop because getFixedInfo checks its index against
            // indyModules.length. With the old empty array, every index would be rejected.
            this.indyModules = new IndyFixedInfo[response
                    .getNumberOfModules()];
        } catch (IllegalArgumentException iae) {
            this.indyModules = new IndyFixedInfo[0];
            iae.printStackTrace();
        }            
        // Populate the fixed info for each module
        for (int index = 0; index < this.indyModules.length; index++) {
            this.indyModules[index] = getFixedInfo(index);
        }
    }


    /**
     * 
     * @param moduleIndex
     * @return IndyFixedInfo instance.
     * @throws IOException
     */
    protected IndyFixedInfo getFixedInfo(int moduleIndex) throws IOException {
        
        
        // Relies on indyModules already being sized by getModuleInfo. Before that, any index fails
        // this check.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage request;
        IndyFixedInfoResponse response;
        byte[] data;

        request = new DispatchProtocolMessage();
        request.setTo(5000L);
        request.setMessageType(5001L);
        // Per-module requests use a 36-byte payload with the module index in byte 0 and the rest
        // zero. Only the low 8 bits of the index are sent.
        byte[] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                // The fixed-info reply is 88 bytes. Over USB it arrives as a 64-byte chunk
                // followed by a 24-byte chunk.
                data = getMessage(88);
            }
        }
        response = new IndyFixedInfoResponse(data);
        // Argument order is index, GPIO count, voltage inputs, voltage outputs, current inputs,
        // current outputs, serial, which matches the IndyFixedInfo constructor. The serial bytes
        // are decoded as US-ASCII, a charset every Java runtime supports, so the checked encoding
        // exception cannot occur in practice.
        final IndyFixedInfo retval = new IndyFixedInfo(response
                .getModuleIndex(), response.getNumberOfGPIO(), response
                .getNumberOfVoltageIn(), response.getNumberOfVoltageOut(),
                response.getNumberOfCurrentIn(), response
                        .getNumberOfCurrentOut(), new String(response
                        .getSerialNumber(), "US-ASCII"));
        return retval;
    }

    /**
     * 
     * @param moduleIndex
     * @return Indy420Calibration instance
     * @throws IOException
     */
    protected Indy420Calibration get420Calibration(int moduleIndex, int channel)
            throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage msg;
        Indy420TxCalResponse response;
        byte[] data;

        // Calibration read, message type 5061, with the same 36-byte module-index payload. The
        // 72-byte reply yields the counts stored for the 4 mA and the 20 mA points.
        msg = new DispatchProtocolMessage();
        msg.setTo(5000L);
        msg.setMessageType(5061L);
        byte[] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        msg.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(msg.toByteStream());
                data = getMessage(72);
            }
        }
        response = new Indy420TxCalResponse(data);
        final Indy420Calibration retval = new Indy420Calibration(response
                .getCountsAt4mA(), response.getCountsAt20mA());
        return retval;
    }


    /**
     * 
     * @param moduleIndex
     * @return actual 4 mA calibration point
     * @throws IOException
     */
    public int getCurrentOutputCalibration4mA(int moduleIndex, int channel)
            throws IOException {
        // Each call is a full device round trip. Reading both calibration points through the
        // public getters therefore costs two exchanges.
        Indy420Calibration cal = get420Calibration(moduleIndex, channel);
        return (cal.getCountsAt4mA());
    }

    /**
     * 
     * @param moduleIndex
     * @return actual 20.0 mA calibration point
     * @throws IOException
     */
    public int getCurrentOutputCalibration20mA(int moduleIndex, int channel)
            throws IOException {
        // Same request as the 4 mA getter; only the other field of the result is returned.
        Indy420Calibration cal = get420Calibration(moduleIndex, channel);
        return (cal.getCountsAt20mA());
    }

    
    /**
     * 
     * @param moduleIndex
     * @return TxStatus instance
     * @throws IOException
     */
    protected Indy420TxStatus get420TxStatus(int moduleIndex)
            throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage msg;
        Indy420TxStatusResponse response;
        byte[] data;

        // Current-output status, message type 5032, 76-byte reply. One reply carries the energized
        // flag, counts, milliamps and the enabled flag together.
        msg = new DispatchProtocolMessage();
        msg.setTo(5000L);
        msg.setMessageType(5032L);
        byte[] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        msg.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(msg.toByteStream());
                data = getMessage(76);
            }
        }
        response = new Indy420TxStatusResponse(data);
        final Indy420TxStatus status = new Indy420TxStatus(response
                .getModuleIndex(), response.isEnergized(), response.getCounts(),
                response.getMilliamps(), response.isEnabled());
        return status;
    }

    /**
     * 
     * @param moduleIndex
     * @return is 4-20 mA output enabled?
     * @throws IOException
     */
    public boolean[] getCurrentOutputEnables(int moduleIndex)
            throws IOException {
        Indy420TxStatus status = get420TxStatus(moduleIndex);
        // The status describes a single output, so the array always has exactly one element.
        boolean[] retval = new boolean[1];
        retval[0] = status.isEnabled();
        return retval;
    }
    
    /**
     * 
     * @param moduleIndex
     * @return is 4-20 mA output energized?
     * @throws IOException
     */
    public boolean[] getCurrentOutputEnergized(int moduleIndex)
            throws IOException {
        Indy420TxStatus status = get420TxStatus(moduleIndex);
        // Same single-element shape as getCurrentOutputEnables, filled from the energized flag of
        // the same status reply.
        boolean[] retval = new boolean[1];
        retval[0] = status.isEnergized();
        return retval;
    }
    
    /**
     * 
     * @return maximum digital counts output value.
     */
    public int getCurrentOutputMaximumCounts(int moduleIndex, int channel) {
        // Constant regardless of module or channel, and no index check is made. The setters use it
        // as their inclusive upper bound.
        return(MAX_420_DAC_COUNTS);
    }
    
    /**
     * 
     * @param moduleIndex
     * @return current output counts and milliamps
     * @throws IOException
     */
    public IndyCurrentSample[] getCurrentOutputs(int moduleIndex)
            throws IOException {
        Indy420TxStatus status = get420TxStatus(moduleIndex);
        IndyCurrentSample[] retval = new IndyCurrentSample[1];
        // One sample is built from the status reply, with 0 as its first argument, followed by the
        // counts and milliamps reported by the device.
        retval[0] = new IndyCurrentSample(0, 
                status.getCounts(), status.getMilliamps());
        return retval;
    }
    
    /**
     * 
     * @param moduleIndex
     * @return excitation status instance
     * @throws IOException
     */
    protected IndyExcitationStatus getExcitationStatus(int moduleIndex)
            throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage msg;
        IndyExcitationStatusResponse response;
        byte[] data;

        // Excitation status, message type 5041, 68-byte reply holding an enabled flag and a
        // voltage.
        msg = new DispatchProtocolMessage();
        msg.setTo(5000L);
        msg.setMessageType(5041L);
        byte[] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        msg.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(msg.toByteStream());
                data = getMessage(68);
            }
        }
        response = new IndyExcitationStatusResponse(data);
        final IndyExcitationStatus retval = new IndyExcitationStatus(response
                .isEnabled(), response.getVoltage());
        return retval;
    }

    /**
     * 
     * @param moduleIndex
     * @param channel index (unused)
     * @return is excitation on?
     * @throws IOException
     */
    public boolean getExcitationEnable(int moduleIndex, int channel)
            throws IOException {

        // getExcitationStatus repeats this check, so an invalid index is rejected here before any
        // traffic.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        // Each call is one round trip; the enable flag and the voltage come from separate
        // exchanges when both are read.
        IndyExcitationStatus status = getExcitationStatus(moduleIndex);
        return status.isEnabled();
    }

    /**
     * 
     * @param moduleIndex
     * @param channel index (unused)
     * @return excitation voltage
     * @throws IOException
     */
    public float getExcitationVoltage(int moduleIndex, int channel)
            throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        IndyExcitationStatus status = getExcitationStatus(moduleIndex);
        return status.getVoltage();
    }

    
    /**
     * 
     * @param moduleIndex
     * @param channel index (unused)
     * @return legal voltage choices
     */
    public float[] getExcitationVoltageOptions(int moduleIndex, int channel) {

        // Only the module index is checked; the options themselves are a fixed list and do not
        // depend on the device.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        // The same two values, 10 and 20, are returned for every valid module.
        return (new float[] { 10.0f,
                20.0f });
    }

    /**
     * 
     * @return GUI panel classname list
     */
    public String[] getFeatureGUIClassnames() {
        // Fully qualified class names, returned as strings so a caller can load the panel by name.
        return new String[] { "com.ralvadex.omnidriver.guisupport.features.indy.IndyPanel", }; 
    }
    
    /**
     * 
     * @param moduleIndex
     * @return GPIO status instance
     * @throws IOException
     */
    protected IndyGPIOStatus getGPIOStatus(int moduleIndex) throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage msg;
        IndyGPIOStatusResponse response;
        byte[] data;

        // General-purpose I/O status, message type 5010, 88-byte reply holding the input,
        // output-value and output-enable vectors.
        msg = new DispatchProtocolMessage();
        msg.setTo(5000L);
        msg.setMessageType(5010L);
        byte[] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        msg.setPayload(payload);
        
        synchronized (in) {
            synchronized (out) {
                sendMessage(msg.toByteStream());
                data = getMessage(88);
            }
        }
        response = new IndyGPIOStatusResponse(data);
        final IndyGPIOStatus retval = new IndyGPIOStatus(response
                .getInputValueVector(),
                response.getOutputValueVector(),
                response.getOutputEnableVector()); 
        return retval;
    }

    /**
     * 
     * @param moduleIndex
     * @return input value vector
     * @throws IOException
     */
    public int getIndyGPIOInputValues(int moduleIndex) throws IOException {

        // Each of the three public general-purpose I/O getters issues its own status request and
        // keeps one field. Reading all three costs three round trips, and the values may come from
        // different moments.
        IndyGPIOStatus status = getGPIOStatus(moduleIndex);
        return status.getInputValueVector();
    }

    /**
     * 
     * @param moduleIndex
     * @return output value vector
     * @throws IOException
     */
    public int getIndyGPIOOutputValues(int moduleIndex) throws IOException {

        IndyGPIOStatus status = getGPIOStatus(moduleIndex);
        return status.getOutputValueVector();
    }

    /**
     * 
     * @param moduleIndex
     * @return GPIO output enable vector
     * @throws IOException
     */
    public int getIndyGPIOOutputEnables(int moduleIndex) throws IOException {

        IndyGPIOStatus status = getGPIOStatus(moduleIndex);
        return status.getOutputEnableVector();
    }

    
    /**
     * 
     * @param moduleIndex
     * @return number of 4-20 mA inputs
     */
    public int getNumberOfCurrentInputs(int moduleIndex) {
        // The count comes from the cache filled at construction, so no device traffic occurs and
        // the value does not change for the life of the object.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }
        return this.indyModules[moduleIndex].getNumberOfAnalogCurrentIn();
    }

    /**
     * 
     * @param moduleIndex
     * @return number of 4-20 mA outputs
     */
    public int getNumberOfCurrentOutputs(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }
        return this.indyModules[moduleIndex].getNumberOfAnalogCurrentOut();
    }

    /**
     * 
     * @param moduleIndex
     * @return number of GPIO
     */
    public int getNumberOfIndyGPIO(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }
        // Served from the cached fixed info, like the other count getters.
        return this.indyModules[moduleIndex].getNumberOfGPIO();
    }

    /**
     * 
     * @return number of Indy modules found during construction.
     */
    public int getNumberOfIndyModules() {
        // Zero when discovery failed or the device reported no modules. In that case every method
        // that checks the module index throws.
        return this.indyModules.length;
    }

    /**
     * 
     * @param moduleIndex
     * @return number of analog voltage inputs
     */
    public int getNumberOfVoltageInputs(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }
        // The cache field names say "AnalogVIn" while the public method says "VoltageInputs"; both
        // refer to the same count.
        return this.indyModules[moduleIndex].getNumberOfAnalogVIn();
    }

    /**
     * 
     * @param moduleIndex
     * @return number of analog voltage outputs
     */
    public int getNumberOfVoltageOutputs(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }
        return this.indyModules[moduleIndex].getNumberOfAnalogVOut();
    }

    /**
     * 
     * @return maximum digital counts output value.
     */
    public int getVoltageOutputMaximumCounts(int moduleIndex, int channel) {
        // Constant for every module and channel. setVoltageOutputCounts uses it as its inclusive
        // upper bound of 65535.
        return(MAX_V_DAC_COUNTS);
    }

    /**
     * 
     * @return array of voltage output values
     */
    public IndyVoltageSample[]getVoltageOutputs(int moduleIndex)
            throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage request;
        byte[] data;

        // Voltage-output readback, message type 5023, 100-byte reply. Over USB that is a 64-byte
        // chunk followed by a 36-byte chunk.
        request = new DispatchProtocolMessage();
        request.setTo(5000L);
        request.setMessageType(5023L);
        byte[] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(100);
            }
        }
        
        IndyGetVOutResponse xrsp = new IndyGetVOutResponse(data);
        // The response object turns the raw reply into the sample array, so the element count is
        // decided there, not here.
        IndyVoltageSample[] retval = xrsp.getOutputs();
        return retval;
    }

    /**
     * 
     * @param moduleIndex
     * @return sampled values for 4-20 mA inputs
     */
    public IndyCurrentSample[]sampleCurrentInputs(int moduleIndex)
            throws IOException { 
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage request;
        byte[] data;

        // Current-input sampling, message type 5040, 80-byte reply (64 plus 16 bytes over USB).
        request = new DispatchProtocolMessage();
        request.setTo(5000L);
        request.setMessageType(5040L);
        byte[] payload = new byte[36];
        payload[0] =
                (byte)moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(80);
            }
        }
        
        IndySample420Response xrsp = new IndySample420Response(data);
        IndyCurrentSample[] retval = xrsp.getSamples();
        return retval;
    }

    /**
     * 
     * @param moduleIndex
     * @return sampled values for voltage inputs
     */
    public IndyVoltageSample[]sampleVoltageInputs(int moduleIndex)
            throws IOException {
        
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        DispatchProtocolMessage request;
        byte[] data;

        // Voltage-input sampling, message type 5020. It has the longest reply here, 164 bytes:
        // three USB chunks of 64, 64 and 36, and over the network the in buffer must hold at least
        // 164 bytes.
        request = new DispatchProtocolMessage();
        request.setTo(5000L);
        request.setMessageType(5020L);
        byte[] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(164);
            }
        }
        
        IndySampleVResponse response2 = new IndySampleVResponse(data);
        IndyVoltageSample[] retval = response2.getSamples();
        return retval;
    }

    /**
     * 
     * @param moduleIndex
     * @param channel
     * @param counts counts value at 4 mA
     * @throws IOException
     */
    public void setCurrentOutputCalibration4mA(int moduleIndex, int channel,
            int counts) throws IOException {
        // Checks run in order: module index, then channel against the cached current-output count,
        // then counts within 0 to 10000 inclusive. The first failure throws before any traffic.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        } else if ((channel < 0) || (channel >= 
                getNumberOfCurrentOutputs(moduleIndex))) {
            throw new IllegalArgumentException("Invalid channel " + channel);
        } else if ((counts < 0) || (counts > 
                getCurrentOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at "
                    + counts);
        }

        // The stored 20 mA point is read from the device because the set message carries both
        // points and must resend it unchanged. This read takes both locks on its own, separately
        // from the send below.
        final int counts20mA =
                getCurrentOutputCalibration20mA(moduleIndex, channel);
        
        // The 4 mA point must be strictly below the 20 mA point. For example, with a stored 20 mA
        // value of 9000, counts 8999 is accepted and counts 9000 is rejected.
        if (counts20mA <= counts) {
             throw new IllegalArgumentException(
                        "20mA setpoint must be higher than for 4mA.");
        }
        
        Indy420TxSetCalibration setCal;
        // The set message carries both calibration points; only the 4 mA value changes.
        setCal = new Indy420TxSetCalibration();
        setCal.setTo(5000L);
        setCal.setModuleIndex(moduleIndex);
        setCal.setCountsAt4mA(counts);
        setCal.setCountsAt20mA(counts20mA);

        // Send the request
        synchronized (out) {
            sendMessage(setCal.toByteStream());
        }
    }

    /**
     * 
     * @param moduleIndex
     * @param channel
     * @param counts counts value at 20 mA
     * @throws IOException
     */
    public void setCurrentOutputCalibration20mA(int moduleIndex, int channel,
            int counts) throws IOException {
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        } else if ((channel < 0) || (channel >= 
                getNumberOfCurrentOutputs(moduleIndex))) {
            throw new IllegalArgumentException("Invalid channel " + channel);
        } else if ((counts < 0) || (counts > 
                getCurrentOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at "
                    + counts);
        }

        // Mirror of the 4 mA setter: the stored 4 mA point is read back so it can be resent
        // unchanged alongside the new 20 mA value.
        final int counts4mA =
                getCurrentOutputCalibration4mA(moduleIndex, channel);
        
        // For example, with a stored 4 mA value of 2000, counts 2000 is rejected and 2001 is
        // accepted.
        if (counts4mA >= counts) {
             throw new IllegalArgumentException(
                        "4mA setpoint must be less than that for 20mA.");
        }
        
        Indy420TxSetCalibration setCal;
        setCal = new Indy420TxSetCalibration();
        setCal.setTo(5000L);
        setCal.setModuleIndex(moduleIndex);
        setCal.setCountsAt4mA(counts4mA);
        setCal.setCountsAt20mA(counts);

        // Send the request
        synchronized (out) {
            sendMessage(setCal.toByteStream());
        }
    }

    /**
     * 
     * @param moduleIndex
     * @param channel
     * @param counts
     * @throws IOException
     */
    public void setCurrentOutputCounts(int moduleIndex, int channel,
            int counts) throws IOException {
        // Only the module index and the counts range of 0 to 10000 are checked here.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        } else if ((counts < 0) || (counts > 
                getCurrentOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at "
                    + counts);
        }

        IndySet420TxCountsRequest setCounts;
        // The request carries the module index and counts; the channel argument is not written
        // into it.
        setCounts = new IndySet420TxCountsRequest();
        setCounts.setTo(5000L);
        setCounts.setModuleIndex(moduleIndex);
        setCounts.setCounts(counts);

        // Send the request
        synchronized (out) {
            sendMessage(setCounts.toByteStream());
        }
    }

    /**
     * 
     * @param moduleIndex
     * @param enabled
     * @throws IOException
     */
    public void setCurrentOutputEnable(int moduleIndex, int channel,
            boolean enabled) throws IOException {
        // Only the module index is validated before the enable flag is sent.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }
        
        Indy420TxSetEnable setEnable;
        setEnable = new Indy420TxSetEnable();
        setEnable.setTo(5000L);
        setEnable.setModuleIndex(moduleIndex);
        setEnable.setEnabled(enabled);

        // Send the request
        synchronized (out) {
            sendMessage(setEnable.toByteStream());
        }
    }

    /**
     * 
     * @param moduleIndex
     * @param channel
     * @param milliamps
     * @throws IOException
     */
    public void setCurrentOutputMilliamps(int moduleIndex, int channel,
            float milliamps) throws IOException {
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        } else if ((milliamps < 4.0f) || (milliamps > 20.0f)) {
            throw new IllegalArgumentException("Invalid current value "
                    + milliamps);
        }

        IndySet420TxMilliampsRequest setMilliamps;
        setMilliamps = new IndySet420TxMilliampsRequest();
        setMilliamps.setTo(5000L);
        setMilliamps.setModuleIndex(moduleIndex);
        setMilliamps.setMilliamps(milliamps);

        // Send the request
        synchronized (out) {
            sendMessage(setMilliamps.toByteStream());
        }
    }


    /**
     * 
     * @param moduleIndex
     * @param channel unused
     * @param enabled is excitation on?
     * @throws IOException
     */
    public void setExcitationEnable(int moduleIndex, int channel,
            boolean enabled) throws IOException {

        // The channel argument is not used; excitation is set per module.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        IndyExcitationSetEnable enable;

        enable = new IndyExcitationSetEnable();
        enable.setTo(5000L);
        enable.setModuleIndex(moduleIndex);
        enable.setEnabled(enabled);

        // Send the request
        synchronized (out) {
            sendMessage(enable.toByteStream());
        }
    }

    /**
     * 
     * @param moduleIndex
     * @param channel unused
     * @param voltage
     * @throws IOException
     */
    public void setExcitationVoltage(int moduleIndex, int channel,
            float voltage) throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        IndyExcitationSetVoltage setVoltage;

        // The voltage is passed through as given; only the module index is checked.
        setVoltage = new IndyExcitationSetVoltage();
        setVoltage.setTo(5000L);
        setVoltage.setModuleIndex(moduleIndex);
        setVoltage.setVoltage(voltage);

        // Send the request
        synchronized (out) {
            sendMessage(setVoltage.toByteStream());
        }
    }

    
    /**
     * 
     * @param moduleIndex
     * @param outputValueVector
     * @param outputEnableVector
     * @param mask
     * @throws IOException
     */
    public void setIndyGPIOConfiguration(int moduleIndex,
            int outputValueVector, int outputEnableVector, int mask)
            throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        // Output values, output enables and the mask travel in one request, so all three are
        // applied by a single send.
        IndyGPIOSetConfigRequest request;
        request = new IndyGPIOSetConfigRequest();
        request.setTo(5000L);
        request.setModuleIndex(moduleIndex);
        request.setOutputValueVector(outputValueVector);
        request.setOutputEnableVector(outputEnableVector);
        request.setMask(mask);

        // Send the request
        synchronized (out) {
            sendMessage(request.toByteStream());
        }
    }

    /**
     * 
     * @param moduleIndex
     * @param outputValueVector
     * @param mask
     * @throws IOException
     */
    public void setIndyGPIOOutputValues(int moduleIndex,
            int outputValueVector, int mask) throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        // Unlike setIndyGPIOConfiguration, this request carries no enable vector, only values and
        // a mask.
        IndyGPIOSetValueRequest request;
        request = new IndyGPIOSetValueRequest();
        request.setTo(5000L);
        request.setModuleIndex(moduleIndex);
        request.setOutputValueVector(outputValueVector);
        request.setMask(mask);

        synchronized (out) {
            sendMessage(request.toByteStream());
        }
    }

    /**
     * 
     * @param moduleIndex
     * @param channel
     * @param counts
     * @throws IOException
     */
    public void setVoltageOutputCounts(int moduleIndex, int channel, int counts)
            throws IOException {

        // Full validation: the module index, then the channel against the cached voltage-output
        // count, then counts from 0 to 65535 inclusive. For example, on a module reporting 2
        // voltage outputs, channel 1 is accepted and channel 2 throws.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        } else if ((channel < 0) ||
                (channel >= this.indyModules[moduleIndex].
                getNumberOfAnalogVOut())) {
            throw new IllegalArgumentException("Invalid channel index "
                    + channel);
        } else if ((counts < 0) || (counts > 
                    getVoltageOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at "
                    + counts);
        }

        IndySetVOutCountsRequest request;
        request = new IndySetVOutCountsRequest();
        request.setTo(5000L);
        request.setModuleIndex(moduleIndex);
        request.setChannel(channel);
        request.setCounts(counts);

        synchronized (out) {
            sendMessage(request.toByteStream());
        }
    }


    /**
     * 
     * @param moduleIndex
     * @param channel
     * @param volts
     * @throws IOException
     */
    public void setVoltageOutputVolts(int moduleIndex, int channel, float volts)
            throws IOException {

        // Only the module index is checked; the channel and volts are passed to the request as
        // given.
        if ((moduleIndex < 0) || (moduleIndex >= this.indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index "
                    + moduleIndex);
        }

        IndySetVOutVoltsRequest request;
        request = new IndySetVOutVoltsRequest();
        request.setTo(5000L);
        request.setModuleIndex(moduleIndex);
        request.setChannel(channel);
        request.setVolts(volts);

        synchronized (out) {
            sendMessage(request.toByteStream());
        }
    }

    // =============================================================================
    // NESTED CLASSES
    // =============================================================================

    public static class Network extends IndyImpl {
        /**
         * Assigned by setContext during the superclass constructor, before this class's
         * constructor body runs.
         */
        private Socket socket;

        /**
         * Sole constructor. 
         * @param socket as established by calling code
         */
        public Network(Socket socket, byte[] in, byte[] out) {
            // The socket doubles as the context object, so the first exchange during discovery
            // already has a connection to use.
            super(in, out, socket);
        }

        // -----------------------------------------------------------------------------
        // Implementation of IndyImpl abstract methods 
        // -----------------------------------------------------------------------------
        protected void setContext(Object o) {
            socket = (Socket) o;
        }
        
        protected byte[] getMessage(int len) throws IOException {
            // The reply is read straight into the shared in buffer until len bytes arrive, and a
            // copy of those bytes is returned. in must be at least len bytes long or the read
            // throws IndexOutOfBoundsException. The next getMessage does not change the copy the
            // caller is holding.
            new DataInputStream(socket.getInputStream()).readFully(in, 0, len);
            return Arrays.copyOf(in, len);
        }

        /**
         * Writes the request bytes exactly as built, with no extra header, unlike the USB
         * transport.
         */
        protected void sendMessage(byte[] message) throws IOException {
            socket.getOutputStream().write(message, 0, message.length);
        }
    }

    public static class USB extends IndyImpl {
        /**
         * Assigned by setContext during the superclass constructor, so it is set before the first
         * message is sent.
         */
        private USBInterface usb;
        /**
         * Address of the bulk-out endpoint that requests are written to.
         */
        private static final short DATA_OUT = 0x08;
        /**
         * Address of the endpoint that replies are read from.
         */
        private static final short LOW_SPEED_DATA_IN = 0x81;
        private static final short MAX_PACKET_SIZE = 100;
        /**
         * Both descriptors are static, so every USB instance shares them. They differ only in
         * endpoint address.
         */
        private static USBEndpointDescriptor dataOutEndPoint =
                new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT,
                        (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        private static USBEndpointDescriptor lowSpeedInEndPoint =
                new USBEndpointDescriptor((byte) 7, (byte) 5,
                        LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        /**
         * 
         * @param usbInt
         */
        public USB(USBInterface usbInt) {
            // The in and out buffers come from the USB interface itself. Anything else that
            // synchronises on those same arrays therefore contends with this class's locks.
            super(usbInt.getInputBuffer(), usbInt.getOutputBuffer(), usbInt);
        }

        // -----------------------------------------------------------------------------
        // Implementation of IndyImpl abstract methods 
        // -----------------------------------------------------------------------------
        protected void setContext(Object o) {
            usb = (USBInterface) o;
        }

        /**
         * Builds a fresh array of the requested length, so the caller's result is not affected by
         * later reads into in.
         */
        protected byte[] getMessage(int len) throws IOException {
            byte[] retval = new byte[len];
            int bytesCopied = 0;

            while (bytesCopied < len) {
                // Reads at most 64 bytes per transfer; in must hold at least that many. For
                // example, len 100 gives a 64-byte read and then a 36-byte read.
                int bytesToRead = Math.min(len - bytesCopied, 64);

                usb.bulkIn(lowSpeedInEndPoint, in, bytesToRead);
                // Copies from the start of in on every pass, because each transfer refills in from
                // index 0.
                for (int i = 0; i < bytesToRead; i++) {
                    retval[bytesCopied] = in[i];
                    bytesCopied++;
                }
            }
            return retval;
        }
        
        protected void sendMessage(byte[] message) throws IOException {
            // Byte 0 of every frame is 16 and byte 1 is the payload length. The length is stored
            // in one byte, so only its low 8 bits survive.
            out[0] = (byte) 16;
            out[1] = (byte) message.length;
            // The message starts at offset 2, so out must hold message.length + 2 bytes. For
            // example, a 40-byte message is sent as a 42-byte frame.
            for (int i = 0; i < message.length; i++) {
                out[i + 2] = message[i];
            }
            usb.bulkOut(dataOutEndPoint, out, message.length + 2);
        }
    }

    
    // =============================================================================
    // NESTED STRUCTURED TYPES
    // =============================================================================

    
    /**
     * An internal class to contain the fixed info for a module.
     */
    protected static class IndyFixedInfo {
        /**
         * Immutable snapshot of one fixed-info reply, cached for the life of the object and read
         * by the count getters.
         */
        private final int moduleIndex;
        private final int numberOfGPIO;
        private final int numberOfAnalogVIn;
        private final int numberOfAnalogVOut;
        private final int numberOfAnalogCurrentIn;
        private final int numberOfAnalogCurrentOut;
        private final String serialNumber;

        /**
         * The parameter order (GPIO, voltage in, voltage out, current in, current out, serial)
         * must match the argument order used in getFixedInfo.
         */
        public IndyFixedInfo(int index,
                             int gpio,
                             int vin, int vout,
                             int iin, int iout, String sn) {
            moduleIndex = index;
            numberOfGPIO = gpio;
            numberOfAnalogVIn = vin;
            numberOfAnalogVOut = vout;
            numberOfAnalogCurrentIn = iin;
            numberOfAnalogCurrentOut = iout;
            // Copies the serial string, which also means a null argument throws here.
            serialNumber = new String(sn);
        }

        public int getModuleIndex() {
            return moduleIndex;
        }

        public int getNumberOfAnalogCurrentIn() {
            return numberOfAnalogCurrentIn;
        }

        public int getNumberOfAnalogCurrentOut() {
            return numberOfAnalogCurrentOut;
        }

        public int getNumberOfAnalogVIn() {
            return numberOfAnalogVIn;
        }

        public int getNumberOfAnalogVOut() {
            return numberOfAnalogVOut;
        }

        public int getNumberOfGPIO() {
            return numberOfGPIO;
        }

        public String getSerialNumber() {
            return serialNumber;
        }
    }

    /**
     * Holds the three general-purpose I/O vectors from one status reply. The public getters each
     * build their own instance and keep only one field.
     */
    protected static class IndyGPIOStatus {
        protected final int inputValueVector;
        protected final int outputValueVector;
        protected final int outputEnableVector;

        public IndyGPIOStatus(int input, int output, int enable) {
            super();
            inputValueVector = input;
            outputValueVector = output;
            outputEnableVector = enable;
        }

        public int getInputValueVector() {
            return inputValueVector;
        }

        public int getOutputEnableVector() {
            return outputEnableVector;
        }

        public int getOutputValueVector() {
            return outputValueVector;
        }
    }

    /**
     * Holds the enable flag and voltage from one excitation status reply.
     */
    protected static class IndyExcitationStatus {

        protected final boolean enabled;
        protected final float voltage;

        /**
         * 
         * @param enabled
         * @param voltage
         */
        public IndyExcitationStatus(boolean enabled, float voltage) {

            super();
            this.enabled = enabled;
            this.voltage = voltage;
        }

        public float getVoltage() {
            return voltage;
        }

        public boolean isEnabled() {
            return enabled;
        }
        
    }

    /**
     * For internal use only
     */
    protected static class Indy420TxStatus {
        /**
         * Holds one current-output status reply; getCurrentOutputEnables,
         * getCurrentOutputEnergized and getCurrentOutputs each read one field from a fresh
         * instance.
         */
        protected final int moduleIndex;
        protected final boolean energized;
        protected final int counts;
        protected final float milliamps;
        protected final boolean enabled;

        public Indy420TxStatus(int moduleIndex, 
                       boolean energized,
                       int counts,
                       float milliamps,
                       boolean enabled) {
            super();
            this.moduleIndex = moduleIndex;
            this.energized = energized;
            this.counts = counts;
            this.milliamps = milliamps;
            this.enabled = enabled;
        }

        public int getCounts() {
            return counts;
        }

        public float getMilliamps() {
            return milliamps;
        }

        public int getModuleIndex() {
            return moduleIndex;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isEnergized() {
            return energized;
        }
    }
    
    /**
     * For internal use only
     */
    protected static class Indy420Calibration {
        /**
         * Holds the two calibration points from one calibration reply. Both setters read one of
         * these fields to resend it unchanged.
         */
        protected final int countsAt4mA;
        protected final int countsAt20mA;

        public Indy420Calibration(int countsAt4mA, int countsAt20mA) {
            super();
            this.countsAt4mA = countsAt4mA;
            this.countsAt20mA = countsAt20mA;
        }

        public int getCountsAt4mA() {
            return countsAt4mA;
        }

        public int getCountsAt20mA() {
            return countsAt20mA;
        }
    }

    // =========================================================
    // Static Declaration of Extern Methods
    // =========================================================
    
    private static String __extern__  =
        "__extern__\n"
        + "getCurrentOutputCalibration4mA,(II)I\n"
        + "getCurrentOutputCalibration20mA,(II)I\n"
        + "getCurrentOutputEnables,(I)[Z\n"
        + "getCurrentOutputEnergized,(I)[Z\n"
        + "getCurrentOutputMaximumCounts,(II)I\n"
        + "getCurrentOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n"
        + "getExcitationEnable,(II)Z\n"
        + "getExcitationVoltage,(II)F\n"
        + "getExcitationVoltageOptions,(II)[F\n"
        + "getFeatureGUIClassnames,()[Ljava/lang/String;\n"
        + "getIndyGPIOInputValues,(I)I\n"
        + "getIndyGPIOOutputValues,(I)I\n"
        + "getIndyGPIOOutputEnables,(I)I\n"
        + "getNumberOfCurrentInputs,(I)I\n"
        + "getNumberOfCurrentOutputs,(I)I\n"
        + "getNumberOfIndyGPIO,(I)I\n"
        + "getNumberOfIndyModules,()I\n"
        + "getNumberOfVoltageInputs,(I)I\n"
        + "getNumberOfVoltageOutputs,(I)I\n"
        + "getVoltageOutputMaximumCounts,(II)I\n"
        + "getVoltageOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n"
        + "sampleCurrentInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n"
        + "sampleVoltageInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n"
        + "setCurrentOutputCalibration4mA,(III)V\n"
        + "setCurrentOutputCalibration20mA,(III)V\n"
        + "setCurrentOutputCounts,(III)V\n"
        + "setCurrentOutputEnable,(IIZ)V\n"
        + "setCurrentOutputMilliamps,(IIF)V\n"
        + "setExcitationEnable,(IIZ)V\n"
        + "setExcitationVoltage,(IIF)V\n"
        + "setIndyGPIOConfiguration,(IIII)V\n"
        + "setIndyGPIOOutputValues,(III)V\n"
        + "setVoltageOutputCounts,(III)V\n"
        + "setVoltageOutputVolts,(IIF)V\n"
        ;

}
