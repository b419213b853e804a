package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Base for strobe features on devices reached through the binary protocol. The delay is cached
 * here, and range limits come from subclasses.
 */
public abstract class ContinuousStrobeImpl_OBP extends ContinuousStrobeImpl
{
   /** Last strobe delay sent to the device */
   protected Integer period_usec;
   protected OceanBinaryProtocolProvider device;
   protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
   
   public ContinuousStrobeImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface usbInt) {
      super(usbInt);
      device = obp;
   }

   public void setContinuousStrobeDelay(int usec) throws IOException {
      // The cache is written before the send, so it changes even when the device rejects the
      // value.
      period_usec = new Integer(usec);
      // Least significant byte first. For example, 1000 µs (0x000003E8) becomes E8 03 00 00.
      byte[] data = new byte[4];
      data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec)); // set low byte of low word
      data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec)); // set high byte of low word
      data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec)); // set low byte of high word
      data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec)); // set high byte of high word
      // 3211280 is the command code for the delay. A false return is turned into an IOException.
      boolean success = device.sendCommandToDevice(3211280, data);
      if(false == success) {
         throw new IOException("Failed to set continuous strobe delay.");
      }
   }

   /**
    * Returns null until a delay has been set through this object.
    */
   public Integer getContinuousStrobeDelay() {
      return period_usec;
   }

   public String[] getFeatureGUIClassnames()
   {
      String[] userInterfaces = { panelPath + "." + featurePath };
      return userInterfaces;
   }
}
