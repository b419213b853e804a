package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/** 
<CODE>SingleStrobeImpl_STSBase</CODE> is the bottom level 
<CODE>SingleStrobe</CODE> implementation for the STS base spectrometer, which
contorls the delay and width of the single strobe lamp pulse.
@see SingleStrobeImpl
*/
public class SingleStrobeImpl_STSBase extends SingleStrobeImpl {

    /* 
     * Delay for each clock is 1 micro-second.  Hence we define our limits to match.
     * 
     * Pulse width is the number of clocks between lamp on and lamp off.
     */
    private int highDelay_usec = 10;
    /**
     * The off time; width is low minus high, and both setters keep high no greater than low.
     * Defaults 10 and 20 give width 10; none of this reaches the device until a setter runs.
     */
    private int lowDelay_usec  = 20;

    /**
     * The setters compare only high against low; these limits are reported to callers for their
     * own range checks.
     */
    private static final int DELAY_MINIMUM_USEC = 5;
    /**
     * 335500 usec is about 0.34 seconds.
     */
    private static final int DELAY_MAXIMUM_USEC = 335500;
    private static final int DELAY_INCREMENT_USEC = 1;

    /**
     * One count per usec, so counts / COUNTS_PER_USEC equals counts; any larger value would
     * truncate.
     */
    private static final int COUNTS_PER_USEC = 1;

    protected STSBase spectrometer;
    
    // ----------------------------------------------------
    // Constructor
    // ----------------------------------------------------

    public SingleStrobeImpl_STSBase(
        STSBase sts, 
        USBInterface usbInt)
    {
        super(usbInt);
        spectrometer = sts;
    }

    private void writePulseDelay(int usec) throws IOException
    {   
        // The delay is sent as a 32-bit little-endian value
        
        byte[] data = new byte[4];
        // Least significant byte first, e.g. 70000 (0x00011170) is sent as 0x70, 0x11, 0x01, 0x00.
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
        
        // A false return is turned into an IOException after the caller has already changed its
        // cached field.
        boolean success = spectrometer.sendCommandToDevice(0x300010, data);
        if(false == success)
            throw new IOException("Failed to write single strobe pulse delay.");
    }

    private void writePulseWidth(int usec) throws IOException
    {
        // The width is sent as a 32-bit little-endian value
        
        byte[] data = new byte[4];
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
        
        boolean success = spectrometer.sendCommandToDevice(0x300011, data);
        if(false == success)
            throw new IOException("Failed to write single strobe pulse width.");
    }

    /** Get the current single strobe lamp turn-on duration.
     * @return the current single strobe lamp turn-on time
     */
    @Override
    public int getSingleStrobeHigh()
    throws IOException
    {
        return highDelay_usec;
    }
    
    /** Set the single strobe lamp turn-on duration.
     * @param counts new lamp turn-on time
     */
    @Override
    public void setSingleStrobeHigh(int counts)    
    throws IOException
    {
        // If high > low then nothing will happen.
        if((counts/COUNTS_PER_USEC) > lowDelay_usec)
        {
            // Silently ignored: nothing is written and the stored values are unchanged. A value
            // equal to low is accepted and gives a zero width.
            return;
        }
        highDelay_usec = counts / COUNTS_PER_USEC; 
        // Delay before width, because the width depends on the new high, e.g. low 20, new high 12:
        // delay 12, width 8.
        writePulseDelay(highDelay_usec);
        writePulseWidth(lowDelay_usec-highDelay_usec);
    }
    
    /** Get the current single strobe lamp turn-off duration.
     * @return the current single strobe lamp turn-off time
     */
    @Override
    public int getSingleStrobeLow()
    throws IOException
    {
        return lowDelay_usec;
    }

    /** Set the single strobe lamp turn-off duration.
     * @param counts new lamp turn-off time
     */
    @Override
    public void setSingleStrobeLow(int counts)
    throws IOException
    {
        // If low < high then nothing will happen.
        if(counts/COUNTS_PER_USEC < highDelay_usec)
        {
            return;
        }
        lowDelay_usec = counts/COUNTS_PER_USEC;
        int width_usec = lowDelay_usec - highDelay_usec;
        // The delay register is not rewritten; the device keeps the current high value.
        writePulseWidth(width_usec);
    }

    /** Get the minimum amount of time the lamp can be turned on.
     * @return the minimum lamp turn-on time
     */
    @Override
    public int getSingleStrobeMinimum()
    {
        return DELAY_MINIMUM_USEC; 
    }

    /** Get the maximum amount of time the lamp can be turned on.
     * @return the maximum lamp turn-on time
     */
    @Override
    public int getSingleStrobeMaximum()
    {
        return DELAY_MAXIMUM_USEC;
    }

    /** Get the amount of time in which we can change the time.
     * @return the time quantum on lamp on/off settings
     */
    @Override
    public int getSingleStrobeIncrement()
    {
        return DELAY_INCREMENT_USEC;
    }

    /** Convert a counts value to microseconds.
     * @param counts number of counts
     * @return equivalent number of usec
     */
    @Override
    public double getSingleStrobeCountsToMicros(int counts)
    {
        // Integer division happens before the result becomes a double, dropping any fraction.
        return counts / COUNTS_PER_USEC;
    }

    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
        "getSingleStrobeHigh,()I\n"+
        "setSingleStrobeHigh,(I)V\n"+
        "getSingleStrobeLow,()I\n"+
        "setSingleStrobeLow,(I)V\n"+
        "getSingleStrobeMinimum,()I\n"+
        "getSingleStrobeMaximum,()I\n"+
        "getSingleStrobeIncrement,()I\n"+
        "getSingleStrobeCountsToMicros,(I)D\n"; 
}
