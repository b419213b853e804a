/*
 * Drives the Raman spectrometer's CCD shutter over USB bulk transfers and caches whether it was
 * last opened or closed. openShutter and closeShutter each build a six-byte command in the shared
 * out buffer, send it on endpoint 1, read a 64-byte reply from endpoint 3 into the shared in
 * buffer, and change the cached flag only when reply byte 6 is 1. getShutterState and
 * isShutterOpen report that cached flag without talking to the device, so before any successful
 * command they report closed.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class CCDShutterImpl extends USBFeature
                           implements CCDShutterGUIProvider {

    /**
     * Supplies endpoint addresses: index 1 carries commands out and index 3 carries replies in.
     */
    private MMSRamanSpectrometer spectrometer;

    private byte   shutterState;
    private boolean shutterOpen;

    protected String featurePath = "mmsraman.ccdshutter.CCDShutterPanel";

    public CCDShutterImpl(USBInterface usbInt, MMSRamanSpectrometer spec)
                throws IOException{
        super(usbInt);
        spectrometer = spec;
    }

    public byte getShutterState() {
        // Derived from the cached flag on each call, so open gives 1 and closed gives 0.
        shutterState = shutterOpen? (byte)1 : (byte)0;
        return shutterState;
    }

    public boolean isShutterOpen() {
        return shutterOpen;
    }

   /**
   * Function 7
   */
  public void openShutter() throws IOException{
        //Command is 1 byte, size is 4 bytes, value is 1.
        boolean response;
        // Six bytes in all: the opcode, four length bytes and the value byte 1.
        int size = 6;

        //Synchronize on input and output buffers.
        synchronized (in) {
            // Both buffers are locked, in before out, as in closeShutter, so one command's write
            // and read cannot interleave with another's on the same buffers.
            synchronized (out) {
                //Fill OUT endpoint with command to open the CCD Shutter.
                out[0] = 0x07;
                // The length 6 is split low word first and low byte first, giving 6, 0, 0, 0.
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(size));
                out[5] = (byte) 1;

                usb.bulkOut(spectrometer.getEndpoint(1), out, size);

                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                //Check response.
                response = (in[6] ==  1);
                // On failure only a message is printed, and no exception is thrown.
                if (response) {
                    shutterOpen = (in[7] == 1);
                    System.out.println("CCD shutter opened.");
                    shutterOpen = true;
                } else {
                    System.err.println("Error opening CCD Shutter.");
                }
        }
        }

  }

  /**
   * Function 8
   */
  public void closeShutter() throws IOException{
        //Command is 1 byte, size is 4 bytes, value is 1.
        boolean response;
        // Same layout as openShutter, differing only in opcode 0x08.
        int size = 6;

        //Synchronize on input and output buffers.
        synchronized (in) {
            synchronized (out) {
                //Fill OUT endpoint with command to close the CCD Shutter.
                out[0] = 0x08;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(size));
                out[5] = (byte) 1;

                usb.bulkOut(spectrometer.getEndpoint(1), out, size);

                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                //Check response.
                response = (in[6] ==  1);
                // As in openShutter, a failed reply leaves the cached flag unchanged and only
                // prints to standard error.
                if (response) {
                    shutterOpen = (in[7] == 1);
                    System.out.println("CCD shutter closed.");
                    shutterOpen = false;
                 } else {
                    System.err.println("Error closing CCD Shutter.");
                 }
        }
        }

  }

public String[] getFeatureGUIClassnames() {
        // Returns one class name: the inherited panelPath joined by a dot to featurePath.
        return new String[] { panelPath + "." + featurePath,
        };
    }

    /**
     * Lists the constructor and public methods with their JVM type descriptors, one per line,
     * after a header line.
     */
    private static String __extern__ = "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V\n" +
        "getShutterState,()B\n" +
        "isShutterOpen,()Z\n" +
        "openShutter,()V\n" +
        "closeShutter,()V\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
