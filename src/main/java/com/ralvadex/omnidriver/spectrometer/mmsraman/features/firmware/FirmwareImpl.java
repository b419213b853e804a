/*
 * Uploads new FX2, DSP or FPGA firmware images to the Raman spectrometer and holds its firmware
 * version strings. Each update method passes the file and a byte count to uploadFirmware with its
 * own opcode. uploadFirmware refuses to run during an exposure, reads exactly that many bytes from
 * the file, writes the length into the shared out buffer and hands the image to the spectrometer's
 * process method while holding both buffer locks. Once an upload returns without an exception, the
 * spectrometer's info is requested again. The version strings change only through their setters,
 * and getFirmwareVersion combines the three into one text.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;
import com.ralvadex.utilities.ByteRoutines;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirmwareImpl extends USBFeature
                          implements FirmwareGUIProvider {

    private MMSRaman spectrometer;

    private String firmwareVersion;
    private String dspFirmwareVersion;
    private String fpgaFirmwareVersion;
    private String usbFirmwareVersion;

    protected String featurePath = "mmsraman.firmware.FirmwarePanel";

    public FirmwareImpl(USBInterface usbInt, MMSRaman spec) {
        super(usbInt);
        spectrometer = spec;
    }

    public void updateFX2(File file, long size) throws IOException {
        //Opcode 23: update FX2 firmware.
        uploadFirmware(file, size, (byte)0x17);
        refreshFirmwareVersions();
    }

    public void updateDSP(File file, long size) throws IOException {
        //Opcode 24: update DSP firmware.
        uploadFirmware(file, size, (byte)0x18);
        logger.info("Firmware successfully updated.");
        refreshFirmwareVersions();
    }

    public void updateFPGA(File file, long size) throws IOException {
        //Opcode 25: update FPGA firmware.
        uploadFirmware(file, size, (byte)0x19);
        refreshFirmwareVersions();
    }

    /**
     * Read failures are printed here and passed on, so the public update methods do not refresh
     * the versions.
     */
    private void uploadFirmware(File file, long size, byte opCode) throws IOException {
        // This check comes before any file is opened, so a rejected call reads and sends nothing;
        // the unchecked IllegalStateException is not caught by the handler below.
        if(spectrometer.isExposureInProgress()) {
            throw new IllegalStateException("Exposure in progress. Please stop acquisition.");
        }

        System.out.println("Updating firmware. Please wait...");
        logger.severe("Updating firmware. Please wait...");

        try {
            // The assert runs only when assertions are enabled. Without them, the cast keeps the
            // low 32 bits of a larger size, so 4294967306 (2^32 + 10) becomes 10, and a negative
            // result makes the array allocation throw NegativeArraySizeException.
            assert size < Integer.MAX_VALUE;
            int length = (int)size;
            byte[] data = new byte[length];
            InputStream is = new FileInputStream(file);
            try {
            int offset = 0, numRead = 0;
            //Synchronize on input and output buffers.
            synchronized (in) {
                synchronized (out) {
                    //Write the firmware length into the OUT buffer and clear the rest.
                    out[6] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(length));
                    out[7] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(length));
                    out[8] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(length));
                    out[9] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(length));
                    // Bytes 10 to 63 are zeroed; bytes 0 to 5 are not set here.
                    for (int i = 10; i < 64; i++) {
                        out[i] = (byte)0;
                    }
                    // A read may return fewer bytes than requested, so the loop continues until
                    // the array is full or the stream ends with -1; from a file longer than size,
                    // only the first size bytes are used.
                    while(offset < data.length
                          && (numRead = is.read(data, offset, data.length-offset)) >= 0) {
                        offset += numRead;
                    }
                    // A file shorter than size ends here with an IOException, before anything is
                    // passed to process.
                    if (offset < data.length) {
                        throw new IOException("Could not completely read file " + file.getName());
                    }
                    // The count passed is 64 plus the image length.
                    spectrometer.process(opCode, 64 + length,
                                         data,(byte)1, (byte)1);
                }
            }
            } finally {
                // Closes the stream whether the read and process succeed or throw.
                is.close();
            }
        } catch (IOException e) {
            // This also catches a FileNotFoundException from opening the file; each IOException is
            // printed and rethrown unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    private void refreshFirmwareVersions() throws IOException {
        // Runs only after an upload has returned without an exception.
        spectrometer.getSpectrometerInfo();
    }

    public String getFirmwareVersion() throws IOException{
        // Rebuilt from the three cached strings on each call, so any version not yet set appears
        // as "null".
        firmwareVersion =   "DSP: " + dspFirmwareVersion + " \n" +
                            "FPGA: " + fpgaFirmwareVersion + " \n" +
                            "USB: " + usbFirmwareVersion;
        logger.fine("Firmware version: " + firmwareVersion);
        return firmwareVersion;
    }

    public void setDSPFirmwareVersion(String dsp){
        this.dspFirmwareVersion = dsp;
    }

    public String getDSPFirmwareVersion(){
        return dspFirmwareVersion;
    }

    public void setFPGAFirmwareVersion(String fpga){
        this.fpgaFirmwareVersion = fpga;
    }

    public String getFPGAFirmwareVersion(){
        return fpgaFirmwareVersion;
    }

    public void setUSBFirmwareVersion(String usb){
        this.usbFirmwareVersion = usb;
    }

    public String getUSBFirmwareVersion(){
        return usbFirmwareVersion;
    }

    public MMSRaman getSpectrometer() {
        return spectrometer;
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
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;)V\n" +
        "updateFX2,(Ljava/io/File;J)V\n" +
        "updateDSP,(Ljava/io/File;J)V\n" +
        "updateFPGA,(Ljava/io/File;J)V\n" +
        "getFirmwareVersion,()Ljava/lang/String;\n" +
        "setDSPFirmwareVersion,(Ljava/lang/String;)V\n" +
        "getDSPFirmwareVersion,()Ljava/lang/String;\n" +
        "setFPGAFirmwareVersion,(Ljava/lang/String;)V\n" +
        "getFPGAFirmwareVersion,()Ljava/lang/String;\n" +
        "setUSBFirmwareVersion,(Ljava/lang/String;)V\n" +
        "getUSBFirmwareVersion,()Ljava/lang/String;\n" +
        "getSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
