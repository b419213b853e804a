package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pot 0 drives the Vis lamp, pot 1 the UV lamp, and pot 2 sets both at once.
 */
public class UV_VIS_LightSourceImpl_Flame extends UV_VIS_LightSourceImpl {

    protected static final short POT_MIN = 0;
    /**
     * 4095 is 0x0FFF, the largest 12-bit value; the minimum turns a lamp on and the maximum turns
     * it off.
     */
    protected static final short POT_MAX = 4095;
    
    // pots
    protected int[] potsValues; 
    
    // i2c
    protected I2CBus i2cBus;
    
    private static final short DATA_OUT = 0x01; // 1
    private static final short LOW_SPEED_DATA_IN = 0x81; // 129
    private static final short MAX_PACKET_SIZE = 512; // 512
    
    public UV_VIS_LightSourceImpl_Flame(final USBInterface usbInt) {
        super(usbInt);
        // USB endpoint descriptor fields: length 7, type 5, address 0x01 (endpoint 1 OUT; 0x81
        // below is endpoint 1 IN), bulk, 512-byte packets, interval 0.
        dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT,
        		(byte)0x02, MAX_PACKET_SIZE, (byte)0x0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, LOW_SPEED_DATA_IN,
        		(byte)0x02, MAX_PACKET_SIZE, (byte)0x0);
        // pots
        potsValues = new int[2];
    }

    @Override
	public void initialize() {
		// setPOTValue needs the bus created here, so this must run before any lamp or pot call.
		i2cBus = new I2CBusImplFPGA(usb);
		byte bytes[] = { 0x3F, (byte) 0, (byte) 1 };
		try {
			i2cBus.setI2CBytes((byte) 0x0C, (byte) bytes.length, bytes);
			Thread.sleep(200); // Wait for initialization.
		} catch (IOException | InterruptedException ex) {
			// Failures are only logged, never thrown, so callers cannot tell that initialization
			// failed.
			Logger.getLogger(UV_VIS_LightSourceImpl_Flame.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
    
    /** Turn the UV lamp on or off.
     */
	@Override
	public void setLampOn(boolean lampOn) throws IOException {
		if (lampOn) {
			setPOTValue(1, POT_MIN);			
		} else {
			setPOTValue(1, POT_MAX);
		}
		intensities[1] = lampOn ? POT_MIN : POT_MAX;
    }
    
    /**
     * Retrieve the state of the UV-lamp.
     */
	@Override
	public boolean isLampOn() throws IOException {
		// Reads the cache, not the device; before any write the array holds 0, so the lamp reads
		// as on.
		return potsValues[1] == POT_MIN;
	}
    
    /** Turn just the Vis lamp on or off.
     */
	 @Override
	 public void setVisLampOn(boolean lampOn) throws IOException {
		if (lampOn) {
		   setPOTValue(0, POT_MIN);
		} else {
		   setPOTValue(0, POT_MAX);
		}
		intensities[0] = lampOn ? POT_MIN : POT_MAX;
	}
    
    /**
     * Retrieve the state of the Vis lamp.
     */
	  @Override
	  public boolean isVisLampOn() throws IOException {
		return potsValues[0] == POT_MIN;
	  }
    
    /** Set a single POT value.
     * @param pot The pot number.
     * @param value The POT value.
     */
	@Override
	public void setPOTValue(int pot, int value) throws IOException {
		// Pot 1 maps to 0x11 and pot 2 to 0x17; 0 and every other number use 0x10.
		byte address = (byte) 0x10;
		// set the pot address
		if (pot == 1) {
			address = (byte) 0x11;
		} else if (pot == 2) {
			address = (byte) 0x17;
		}
		// set the value
		byte msb = (byte) ((value >> 8) & (0x00FF));
		// Example: 4095 gives msb 0x0F and lsb 0xFF, and the data goes out low byte first.
		byte lsb = (byte) ((value) & (0x00FF));
		byte[] data = new byte[3];
		data[0] = address;
		data[1] = lsb;
		data[2] = msb;
		// read the register for at least one time before write data in it, for
		// some potentiometer we need to read before we write
		i2cBus.getI2CBytes((byte) 0x0C, (byte) 3);// dummy read
		i2cBus.setI2CBytes((byte) 0x0C, (byte) data.length, data);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only if both bus calls returned normally; pot numbers outside 0–2 update no
		// cache entry.
		switch (pot) {
		case 0:
			this.potsValues[0] = value;
			break;
		case 1:
			this.potsValues[1] = value;
			break;
		case 2:
			// both pots = value
			this.potsValues[0] = value;
			this.potsValues[1] = value;
			break;
		}

	}
    
    // INSTRUMENTATION
    
    private static String __extern__ =
    	"__extern__\n"
    +	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
    +	"initialize,()V\n"
    +	"setLampOn,(Z)V\n"
    +	"isLampOn,()Z\n"
    +	"setVisLampOn,(Z)V\n"
    +	"isVisLampOn,()Z\n"
    +	"setPOTValue,(II)V\n";

}
