/*
 * Reads and sets the Raman spectrometer's CCD temperature regulation over USB and caches the
 * reported state. getCCDTemperatureInfo sends opcode 3 and, on a successful reply, copies the
 * regulation flag, setpoint, thermistor reading, and fault and lock flags into fields.
 * setCCDTemperatureInfo updates the regulation and setpoint fields first and then sends opcode 4
 * with them. Both lock the shared in and out buffers in that order around one write on endpoint 1
 * and one 64-byte read on endpoint 3. The constructor performs a read immediately and passes on
 * any IOException from it. The other getters and setters only touch cached fields, and the minimum
 * and maximum setpoints are never sent to or read from the device here.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class CCDTemperatureImpl extends USBFeature
            implements CCDTemperatureGUIProvider {

    private MMSRamanSpectrometer spectrometer;

    /**
     * These hold values from the last successful read or the last setCCDTemperatureInfo call, and
     * keep their defaults of false and 0 until one succeeds.
     */
    protected   boolean  temperatureRegulation;
    protected   float    ccdSetpoint;
    protected   float    thermistor;
    protected   boolean  thermFault;
    protected   boolean  tempLock;

    protected   String featurePath = "mmsraman.ccdtemperature.CCDTemperaturePanel";

    /**
     * These are set only through the setters below, and nothing here checks a setpoint against
     * them.
     */
    protected   int      minimumCCDSetpoint;
    protected   int      maximumCCDSetpoint;

    public CCDTemperatureImpl(USBInterface usbInt, MMSRamanSpectrometer spec) throws IOException {
        super(usbInt);
        spectrometer = spec;

        //Update information.
        getCCDTemperatureInfo();
        // If the device reports regulation on, regulation is sent again with the setpoint just
        // read, so the configured setpoint is kept.
        if (temperatureRegulation){
            setCCDTemperatureInfo(true, ccdSetpoint);
        }
    }

   /**
    * Function 3.
    */
    public void getCCDTemperatureInfo() throws IOException{
        //Command is 1 byte, size is 4 bytes, value is 1 for get.
        boolean response;
        // Six bytes: the opcode, four length bytes and the value 1, which marks a get.
        int size = 6;

        //Synchronize on input and output buffers.
        synchronized (in) {
            synchronized (out) {
                //Fill OUT endpoint with command to get CCD temperature status.
                out[0] = 0x03;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(size));
                out[5] = 1;

                usb.bulkOut(spectrometer.getEndpoint(1), out, size);

                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                //Check response.
                response = (in[6] == 1);
                // Reply layout: byte 7 is the regulation flag, bytes 8 to 11 the setpoint, 12 to
                // 15 the thermistor reading, 16 the fault flag and 17 the lock flag; on failure
                // every cached field keeps its previous value.
                if (response) {
                    temperatureRegulation = (in[7] == 1);
                    //Spectrometer passes floats  in little endian format.
                    ccdSetpoint = Float.intBitsToFloat(ByteRoutines.makeDWordLE(in[8],in[9],in[10],in[11]));
                    thermistor = Float.intBitsToFloat(ByteRoutines.makeDWordLE(in[12],in[13],in[14],in[15]));
                    thermFault = (in[16]==1);
                    tempLock = (in[17]==1);
                }  else {
                    System.err.println("Error reading CCD temperature information from spectrometer.");
                }
            }
        }
    }

    /**
    * Function 4.
    */
    public void setCCDTemperatureInfo(boolean regulation, float setpoint) throws IOException{
        //Set instance variables.
        setTemperatureRegulation(regulation);
        // The fields change before the command is sent, so they hold the new values even when the
        // device reports failure or the transfer throws.
        setCCDSetpoint(setpoint);
        //Command is 1 byte, size is 4 bytes, value 1 + byte regulation + float setpoint
        boolean response;
        // 1 opcode byte, 4 length bytes, 1 value byte, 1 regulation byte and 4 setpoint bytes make
        // 11.
        int size = 11;

        //Synchronize on input and output buffers.
        synchronized (in) {
            synchronized (out) {
                //Fill OUT endpoint with command.
                out[0] = 0x04;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(size));
                out[5] = 1;
                out[6] = (regulation? (byte) 1 : (byte) 0);
                // The setpoint's IEEE bit pattern goes low byte first; for -10.0f the bits are
                // 0xC1200000, sent as 0x00, 0x00, 0x20, 0xC1.
                out[7] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(Float.floatToIntBits(setpoint)));
                out[8] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(Float.floatToIntBits(setpoint)));
                out[9] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(Float.floatToIntBits(setpoint)));
                out[10] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(Float.floatToIntBits(setpoint)));

                usb.bulkOut(spectrometer.getEndpoint(1), out, size);

                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                //Check response.
                response = (in[6] == 1);
                // The outcome is only logged; a failure neither throws nor restores the earlier
                // field values.
                if (response) {
                    logger.fine("CCD temperature information successfully set.");
                }  else {
                    logger.warning("Error reading CCD temperature information from spectrometer.");
                }
            }
        }
    }

    public void setTemperatureRegulation(boolean regulation){
        temperatureRegulation = regulation;
    }

    public boolean isTemperatureRegulation(){
        return temperatureRegulation;
    }

    public float getCCDSetpoint(){
        return ccdSetpoint;
    }

    public void setCCDSetpoint(float setpoint){
        ccdSetpoint = setpoint;
    }

    public int getMinimumCCDSetpoint(){
        return minimumCCDSetpoint;
    }

    public void setMinimumCCDSetpoint(int min){
        minimumCCDSetpoint = min;
    }

    public int getMaximumCCDSetpoint(){
        return maximumCCDSetpoint;
    }

    public void setMaximumCCDSetpoint(int max){
        maximumCCDSetpoint = max;
    }

    public float getThermistor(){
        return thermistor;
    }

    public boolean isThermFault(){
        return thermFault;
    }

    public boolean isTempLock(){
        return tempLock;
    }

    public String toString(){
        // Reports the cached fields only and does not query the device.
        return  "\nCCD Temperature Information:\n" +
                "\tTemperature Regulation: "+ temperatureRegulation + "\n" +
                "\tCCD Set point: "+  ccdSetpoint + "\n" +
                "\tMinimum CCD Temperature set point: "+  minimumCCDSetpoint + "\n" +
                "\tMaximum CCD Temperature set point: "+  maximumCCDSetpoint + "\n" +
                "\tThermistor: "+ thermistor + "\n" +
                "\tThermistor Fault: "+ thermFault + "\n" +
                "\tTemp Lock: "+  tempLock;
    }


public String[] getFeatureGUIClassnames() {
        // Returns one class name: the inherited panelPath, a dot and featurePath.
        return new String[] { panelPath + "." + featurePath,
        };
    }

    /**
     * Lists the constructor and public methods with their JVM type descriptors after a header
     * line.
     */
    private static String __extern__ = "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V\n" +
        "getCCDTemperatureInfo,()V\n" +
        "setCCDTemperatureInfo,(ZF)V\n" +
        "setTemperatureRegulation,(Z)V\n" +
        "isTemperatureRegulation,()Z\n" +
        "getCCDSetpoint,()F\n" +
        "setCCDSetpoint,(F)V\n" +
        "getMinimumCCDSetpoint,()I\n" +
        "setMinimumCCDSetpoint,(I)V\n" +
        "getMaximumCCDSetpoint,()I\n" +
        "setMaximumCCDSetpoint,(I)V\n" +
        "getThermistor,()F\n" +
        "isThermFault,()Z\n" +
        "isTempLock,()Z\n" +
        "toString,()Ljava/lang/String;\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
