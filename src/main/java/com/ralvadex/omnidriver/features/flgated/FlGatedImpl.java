/*
 * Sets a gate value on a USB2000 with raw USB bulk transfers and tells registered listeners after
 * each write. The gate limits feed a GUI panel. setGateFrequency clamps the value and sends a
 * three-byte command through the shared out buffer, and reads come from the spectrometer object
 * rather than a copy kept here.
 */
package com.ralvadex.omnidriver.features.flgated;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.ArrayList;

public class FlGatedImpl extends USBFeature implements FlGatedGUIProvider
{
   protected String featurePath = "flgated.FlGatedPanel";

   private final int GATE_MIN = 3;
   private final int GATE_MAX = 511;
   private final int GATE_STEP = 1;
   
   USB2000 spectrometer;

   public FlGatedImpl(USBInterface usbInt, USB2000 spectrometer) throws IOException {
	  super(usbInt);
	  
	  this.spectrometer = spectrometer;
   }

   public int getGateIncrement() {
	   return GATE_STEP;
   }

   public int getGateMaximum() {
	   return GATE_MAX;
   }
   
   public int getGateMinimum() {
	   return GATE_MIN;
   }
    
//This value is sent to the device as 16 bits
   public void setGateFrequency(int freq) throws IOException {
	   synchronized (out) {
		   
		   // Values are forced into the range 5 to 514 before sending; for example, 2 becomes 5
		   // and 600 becomes 514.
		   if (freq<5) freq=5;
		   if (freq>GATE_MAX+3) freq=GATE_MAX+3;
		   System.out.println("Setting Gate Delay to: "+freq);
		   
		   // Opcode 0x0E is followed by the low 16 bits of the value, low byte first, so 514
		   // (0x0202) goes out as 0x0E, 0x02, 0x02.
		   out[0] = 0x0E;
		   out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(freq));
		   out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(freq));
		   
		   usb.bulkOut(spectrometer.getEndpoint(0),out,3);
	   }
	   // Listeners run after the out lock is released, and they receive the clamped value rather
	   // than the caller's.
	   fireGateDelayListener(freq);

   }
   
   public int getGateFrequency() {
	   return spectrometer.getGateFrequency();
   }
   
   /** list of listeners for gate delay */
   private transient java.util.ArrayList gateDelayListenerList;  
  
   /**
    * The list is created on the first add, so a remove before any add does nothing.
    */
   public synchronized void addGateDelayListener(GateDelayListener listener) {
       if(gateDelayListenerList == null) {
          gateDelayListenerList = new java.util.ArrayList();
       }
       gateDelayListenerList.add(listener);
   }
   
   public synchronized void removeGateDelayListener(GateDelayListener listener) {
       if(gateDelayListenerList != null) {
          gateDelayListenerList.remove(listener);
       }
   }
   
   private void fireGateDelayListener(int event) {
	   ArrayList list;

       synchronized (this) {
           if (gateDelayListenerList == null) return;
           // Because the list is copied under the lock, listeners can add or remove themselves
           // during notification without disturbing the loop.
           list = (ArrayList)gateDelayListenerList.clone();
       }

       for (int i =0;i<list.size();i++)
           ((GateDelayListener)list.get(i)).gateDelayValueChanged(event);
   }
 
   public String[] getFeatureGUIClassnames() {
       //This is the class that will be passed to the GUI Provider for display.
       String[] userInterfaces = { panelPath + "." + featurePath };
       return userInterfaces;
   }
   
}
