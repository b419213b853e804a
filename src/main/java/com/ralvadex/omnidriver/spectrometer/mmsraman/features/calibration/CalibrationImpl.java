/*
 * Reads and writes a Raman spectrometer's calibration record over USB. The constructor makes an
 * empty calibration and fills it through readCalibrationFromSpectrometer. That method sends
 * command 0x05 and parses little-endian fields, starting at byte 64 of the reply, into the
 * calibration's setters. writeCalibrationToSpectrometer writes a given calibration in the same
 * field order and sends it with command 0x06. Both methods switch to schema 2 when the firmware
 * version is 3030 or higher, and both lock in before out.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanCalibration;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class contains and maintains the spectrometer's Calibration Properties
 */
public class CalibrationImpl extends USBFeature implements CalibrationGUIProvider
{
    // INDIVIDUAL Calibration used for this spectrometer
    private MMSRamanCalibration calibration;

    /**
     * Source of the firmware version, the process calls that carry each command, and the null
     * trimming applied to parsed strings.
     */
    private MMSRamanSpectrometer spectrometer;

    /** the protocol schema of the output packet */
    private byte	schemaOut = 1;

    /** the protocol schema of the input packet */
    private byte	schemaIn  = 1;

    /*
    Variável que indica qual o package onde esta classe se encontra
    */
    protected String featurePath = "mmsraman.calibration.CalibrationPanel";

 	// -------------------------------------------------------------------------
	// PUBLIC CONSTRUCTORS
  /**
  * Constructor
   * @throws IOException
   */
  public CalibrationImpl(USBInterface usbInt, MMSRamanSpectrometer spec) throws IOException {
    // Hands the USB interface to USBFeature, which supplies the in and out buffers, logger and
    // panelPath used below.
    super(usbInt);
    spectrometer = spec;
    // Must exist before the read, because parsing stores every field through this object's
    // setters.
    calibration = new MMSRamanCalibration();
    // populate the calibration from the Spectrometer
    readCalibrationFromSpectrometer();
  }

 	// -------------------------------------------------------------------------
	// PUBLIC METHODS

    /**
    * Reads this Raman spectrometer's MMSRamanCalibration
     * @throws IOException
    */
    public void readCalibrationFromSpectrometer() throws IOException {
        // if new schema, update the calling schema
        if(spectrometer.getFirmwareVersionNumber() >= 3030)
        {
            // Nothing in this class sets the schemas back to 1, so once chosen, schema 2 stays for
            // this instance.
            this.schemaOut = 2;
            this.schemaIn	 = 2;
        }
        // Both methods take in first and then out, so neither can hold one lock while waiting on
        // the other. Inside the block, the local array named in shadows the inherited in field.
        synchronized (in) {
            synchronized (out) {
                // retrieve the calibration from the spectrometer
                byte[] in = spectrometer.process((byte)0x05, schemaOut, schemaIn);

                // parse the contents of the packet
                int position=64;
				// Java evaluates arguments left to right, so each pair of in[position++] reads the
				// low byte first. Bytes 0x03,0x00 at offsets 64 and 65 give 3 mask indices, and
				// position moves to 66.
				int numberOfMaskIndices = ByteRoutines.makeWordLE(in[position++], in[position++]);
				calibration.setMaskRatio(ByteRoutines.makeWordLE(in[position++], in[position++]));
				// The mask flag is stored as the raw byte, while the spectra flag becomes true
				// only when the byte is exactly 1.
				calibration.setMaskFlipped(in[position++]);
				calibration.setSpectraFlipped(in[position++] == 1);
				int[] maskIndices = new int[numberOfMaskIndices];
				for (int i=0; i<numberOfMaskIndices; i++) {
					// Each mask index takes four bytes, least significant first.
					maskIndices[i] = ByteRoutines.makeDWordLE(in[position++], in[position++], in[position++], in[position++]);
				}
				calibration.setMaskIndices(maskIndices);

				// get mask X alignment adjustments
				int numberOfXAlignments = ByteRoutines.makeWordLE(in[position++], in[position++]);
				// A 2-byte count comes first, then 2 bytes per X adjustment.
				int[] maskXAlign = new int[numberOfXAlignments];
				for (int i=0; i<numberOfXAlignments; i++) {
					maskXAlign[i] = ByteRoutines.makeWordLE(in[position++], in[position++]);
				}
				calibration.setMaskXAlignmentAdjustments(maskXAlign);

				// get mask Y alignment adjustments
				int numberOfYAlignments = ByteRoutines.makeWordLE(in[position++], in[position++]);
				// Uses the same layout as the X adjustments: a count, then 2-byte values.
				int[] maskYAlign = new int[numberOfYAlignments];
				for (int i=0; i<numberOfYAlignments; i++) {
					maskYAlign[i] = ByteRoutines.makeWordLE(in[position++], in[position++]);
				}
				calibration.setMaskYAlignmentAdjustments(maskYAlign);
				calibration.setSourcePeaks(ByteRoutines.makeWordLE(in[position++], in[position++]));
				// No count is stored for shifts, so their number is taken from the mask index
				// count. A calibration written with a different number of shifts would misalign
				// every later field on read.
				int[] shifts = new int[numberOfMaskIndices];
				for (int i=0; i<numberOfMaskIndices; i++) {
					shifts[i] = ByteRoutines.makeDWordLE((short)in[position++], (short)in[position++]);
				}
				calibration.setShifts(shifts);
				// The polynomial order is a 4-byte little-endian value.
				calibration.setPolynomialOrder(ByteRoutines.makeDWordLE(in[position++], in[position++], in[position++], in[position++]));
				// One count covers both float arrays. The writer emits only pixels.length, so the
				// wavelength array must be the same length.
				int entries = ByteRoutines.makeDWordLE(in[position++], in[position++], in[position++], in[position++]);
				// first array: observed pixels
				float[] pixels = new float[entries];
				for (int i=0; i<entries; i++) {
					// Reinterprets the four bytes as IEEE 754 bits; for example, 00 00 80 3F reads
					// as 1.0f.
					pixels[i] = Float.intBitsToFloat(ByteRoutines.makeDWordLE(in[position++], in[position++], in[position++], in[position++]));
				}
				calibration.setObservedPixels(pixels);
				// second array: wavelengths
				float[] wavelengths = new float[entries];
				for (int i=0; i<entries; i++) {
					wavelengths[i] = Float.intBitsToFloat(ByteRoutines.makeDWordLE(in[position++], in[position++], in[position++], in[position++]));
				}
				calibration.setActualWavelengths(wavelengths);
				// Number of Dead pixel columns
				calibration.setNumberOfDeadPixelColumnsLeft(ByteRoutines.makeWordLE(in[position++], in[position++]));
				calibration.setNumberOfDeadPixelColumnsRight(ByteRoutines.makeWordLE(in[position++], in[position++]));
				// Each string is a 2-byte length followed by that many one-byte characters. The
				// writer counts a trailing zero in that length, and trimTrailingNulls is applied
				// to the result.
				int nameLength = ByteRoutines.makeDWordLE((short)in[position++], (short)in[position++]);
				String name = "";
				for (int i=0; i<nameLength; i++) {
					name += (char)in[position++];
				}
				calibration.setName(spectrometer.trimTrailingNulls(name));
				int maskLength = ByteRoutines.makeDWordLE((short)in[position++], (short)in[position++]);
				String mask = "";
				for (int i=0; i<maskLength; i++) {
					mask += (char)in[position++];
				}
				calibration.setMask(spectrometer.trimTrailingNulls(mask));
				int sSSize = ByteRoutines.makeDWordLE((short)in[position++], (short)in[position++]);
				String spectralSource = "";
				for (int i=0; i<sSSize; i++) {
					spectralSource += (char)in[position++];
				}
				calibration.setSpectralSource(spectrometer.trimTrailingNulls(spectralSource));
				int snSize = ByteRoutines.makeDWordLE((short)in[position++], (short)in[position++]);
				String sn = "";
				for (int i=0; i<snSize; i++) {
					sn += (char)in[position++];
				}
				calibration.setSerialNumber(spectrometer.trimTrailingNulls(sn));

				// Reached only after every field has been parsed.
				logger.fine("Successfully read in Spectrometer Calibration.");
            	}
        	}
    	}

        /**
         * Builds the payload in the same field order the reader expects, but without the 64-byte
         * header; the header room is added to the length passed to process.
         */
        public void writeCalibrationToSpectrometer(MMSRamanCalibration cal) throws IOException {
            // if new schema, update the calling schema
            if(spectrometer.getFirmwareVersionNumber() >= 3030)
            {
                this.schemaOut = 2;
                this.schemaIn	 = 2;
            }
            // The stream grows as fields are appended; its bytes are taken once at the end.
            ByteArrayOutputStream data = new ByteArrayOutputStream();


			// number of mask indices
			data.write(ByteRoutines.getLowByte((short)cal.getMaskIndices().length));
			// Counts are cast to short, so values above 65535 wrap; for example, 70000 becomes
			// 4464.
			data.write(ByteRoutines.getHighByte((short)cal.getMaskIndices().length));
            // LSB/MSB of ratio
			data.write(ByteRoutines.getLowByte((short)cal.getMaskRatio()));
			data.write(ByteRoutines.getHighByte((short)cal.getMaskRatio()));
			// mask flipped
			data.write((byte)cal.getMaskFlipped());
			// spectra flipped
			data.write(cal.isSpectraFlipped() ? 1 : 0);
			// mask array
			int[] mi = cal.getMaskIndices();
			for (int i=0; i<mi.length; i++) {
				// Splits the int into its low word and then its high word, each written low byte
				// first: 0x01020304 goes out as 04 03 02 01.
				data.write(ByteRoutines.getLowByte((ByteRoutines.getLowWord(mi[i]))));
				data.write(ByteRoutines.getHighByte((ByteRoutines.getLowWord(mi[i]))));
				data.write(ByteRoutines.getLowByte((ByteRoutines.getHighWord(mi[i]))));
				data.write(ByteRoutines.getHighByte((ByteRoutines.getHighWord(mi[i]))));
			}

			// mask dx adjustments
			int[] x = cal.getMaskXAlignmentAdjustments();
			data.write(ByteRoutines.getLowByte((short)x.length));
			data.write(ByteRoutines.getHighByte((short)x.length));
			for (int i=0; i<x.length; i++) {
				// Adjustments are cut to 16 bits, matching the reader's 2-byte fields.
				data.write(ByteRoutines.getLowByte((short)x[i]));
				data.write(ByteRoutines.getHighByte((short)x[i]));
			}

			// mask dy adjustments
			int[] y = cal.getMaskYAlignmentAdjustments();
			data.write(ByteRoutines.getLowByte((short)y.length));
			data.write(ByteRoutines.getHighByte((short)y.length));
			for (int i=0; i<y.length; i++) {
				data.write(ByteRoutines.getLowByte((short)y[i]));
				data.write(ByteRoutines.getHighByte((short)y[i]));
			}
			// number of source peaks
			data.write(ByteRoutines.getLowByte((short)cal.getSourcePeaks()));
			data.write(ByteRoutines.getHighByte((short)cal.getSourcePeaks()));

			// shifts
			int[] shifts = cal.getShifts();
			// Writes shifts.length entries with no count, relying on the mask index count written
			// at the start.
			for (int i=0; i<shifts.length; i++) {
				data.write(ByteRoutines.getLowByte((short)shifts[i]));
				data.write(ByteRoutines.getHighByte((short)shifts[i]));
			}

			// polynomial order
			data.write(ByteRoutines.getLowByte((ByteRoutines.getLowWord(cal.getPolynomialOrder()))));
			data.write(ByteRoutines.getHighByte((ByteRoutines.getLowWord(cal.getPolynomialOrder()))));
			data.write(ByteRoutines.getLowByte((ByteRoutines.getHighWord(cal.getPolynomialOrder()))));
			data.write(ByteRoutines.getHighByte((ByteRoutines.getHighWord(cal.getPolynomialOrder()))));

			float[] pixels = cal.getObservedPixels();
			float[] wavelengths = cal.getActualWavelengths();

			// length of each array
			data.write(ByteRoutines.getLowByte((ByteRoutines.getLowWord(pixels.length))));
			data.write(ByteRoutines.getHighByte((ByteRoutines.getLowWord(pixels.length))));
			data.write(ByteRoutines.getLowByte((ByteRoutines.getHighWord(pixels.length))));
			data.write(ByteRoutines.getHighByte((ByteRoutines.getHighWord(pixels.length))));

			//arrays
			for (int i=0; i<pixels.length; i++) {
				// Writes the float's IEEE 754 bits in little-endian order, the reverse of
				// Float.intBitsToFloat on read.
				data.write(ByteRoutines.getLowByte((ByteRoutines.getLowWord(Float.floatToIntBits(pixels[i])))));
				data.write(ByteRoutines.getHighByte((ByteRoutines.getLowWord(Float.floatToIntBits(pixels[i])))));
				data.write(ByteRoutines.getLowByte((ByteRoutines.getHighWord(Float.floatToIntBits(pixels[i])))));
				data.write(ByteRoutines.getHighByte((ByteRoutines.getHighWord(Float.floatToIntBits(pixels[i])))));

			}
			for (int i=0; i<wavelengths.length; i++) {
				data.write(ByteRoutines.getLowByte((ByteRoutines.getLowWord(Float.floatToIntBits(wavelengths[i])))));
				data.write(ByteRoutines.getHighByte((ByteRoutines.getLowWord(Float.floatToIntBits(wavelengths[i])))));
				data.write(ByteRoutines.getLowByte((ByteRoutines.getHighWord(Float.floatToIntBits(wavelengths[i])))));
				data.write(ByteRoutines.getHighByte((ByteRoutines.getHighWord(Float.floatToIntBits(wavelengths[i])))));
			}

			//Number of Dead Pixel Columns
            data.write(ByteRoutines.getLowByte((short)cal.getNumberOfDeadPixelColumnsLeft()));
  			// Writes the right-side count after the left-side count, 2 bytes each, matching the
  			// read order.
  			data.write(ByteRoutines.getHighByte((short)cal.getNumberOfDeadPixelColumnsLeft()));
            data.write(ByteRoutines.getLowByte((short)cal.getNumberOfDeadPixelColumnsRight()));
  			data.write(ByteRoutines.getHighByte((short)cal.getNumberOfDeadPixelColumnsRight()));

			//strings
			byte[] name = cal.getName().getBytes();
			// String.getBytes uses the platform default charset. The length includes the zero
			// terminator written after the bytes, so "AB" goes out as 03 00 41 42 00.
			data.write(ByteRoutines.getLowByte((short)(name.length + 1)));
			data.write(ByteRoutines.getHighByte((short)(name.length + 1)));
			byte nullTerminator = 0;
			for (int i=0; i<name.length; i++) {
				data.write(name[i]);
			}
			data.write(nullTerminator);

			// Uses the same length, bytes and terminator layout as the name.
			byte[] mask = cal.getMask().getBytes();
			data.write(ByteRoutines.getLowByte((short)(mask.length + 1)));
			data.write(ByteRoutines.getHighByte((short)(mask.length + 1)));
			for (int i=0; i<mask.length; i++) {
				data.write(mask[i]);
			}
			data.write(nullTerminator);

			// Follows the same length, bytes and terminator layout.
			byte[] source = cal.getSpectralSource().getBytes();
			data.write(ByteRoutines.getLowByte((short)(source.length + 1)));
			data.write(ByteRoutines.getHighByte((short)(source.length + 1)));
			for (int i=0; i<source.length; i++) {
				data.write(source[i]);
			}
			data.write(nullTerminator);

			// The serial number is the last field, matching the end of the reader's parse.
			byte[] sn = cal.getSerialNumber().getBytes();
			data.write(ByteRoutines.getLowByte((short)(sn.length + 1)));
			data.write(ByteRoutines.getHighByte((short)(sn.length + 1)));
			for (int i=0; i<sn.length; i++) {
				data.write(sn[i]);
			}
			data.write(nullTerminator);

			byte[] dataArray = data.toByteArray();
            synchronized (in) {
                synchronized (out) {
                    // Zeroes bytes 6 to 63 of the shared out buffer before sending, so data from
                    // an earlier command does not remain in that range.
                    for (int i=6; i<64; i++)
                        out[i]=0;
                    // The total length adds 64 for the header region that precedes the payload,
                    // matching the reader's starting offset of 64.
                    spectrometer.process((byte)0x06, (int)(dataArray.length+64), dataArray, schemaOut, schemaIn);
                }
            }
			// Logged only if process returns without throwing.
			logger.fine("Successfully uploaded Spectrometer Calibration.");
        }
        public MMSRamanCalibration getCalibration() {
            // Returns the object filled by the last read. Writing a different calibration does not
            // replace it.
            return calibration;
        }

        /**
         * Retrieves this class' GUI classes (if any... this can return an empty array)
         * @return a String[](array of Strings) of classnames representing this class's GUI classes
         */
        public String[] getFeatureGUIClassnames() {
            // The single entry joins the inherited panelPath with featurePath.
            String[] gui = new String[1];
            gui[0] = panelPath+"."+featurePath;
            return gui;
        }

        /**
         * Lists each public member by name with its JVM type descriptor, one per line.
         */
        private static String __extern__ = "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V\n" +
            "readCalibrationFromSpectrometer,()V\n" +
            "writeCalibrationToSpectrometer,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;)V\n" +
            "getCalibration,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;\n" +
            "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
    }
