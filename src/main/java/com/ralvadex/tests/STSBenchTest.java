/*
 * Reads and rewrites the bench and detector setup of each opened spectrometer that provides an
 * STSBench, through the Wrapper API. For each such index, it prints the current values, writes a
 * fixed set of new values, and then saves them with saveSTSConfiguration. Index i is used both to
 * get the bench and to save it, so both calls refer to the same device.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.api.wrapper.Wrapper;
import com.ralvadex.omnidriver.spectrometer.Detector;
import com.ralvadex.omnidriver.spectrometer.sts.STSBench;

/**
 * A class to test the methods used to access STSBench information.
 */
public class STSBenchTest {
	
	/**
	 * Helper method to exercise get and set methods for various STS setup
	 * parameters.
	 */
	public static void main(String [] args) {
		// The key must be inserted before spectrometers are opened.
		Wrapper wrapper = new Wrapper();
		wrapper.insertKey("YOUR_LICENSE_KEY");
		
		// The count bounds the loop, so indexes run from 0 to specCount - 1.
		int specCount = wrapper.openAllSpectrometers();

		for(int i = 0; i < specCount; i++) {
			STSBench bench = wrapper.getSTSBench(i);
			
			// Indexes with no STSBench return null and are skipped without output.
			if(null != bench) {
				// Reads detector 0 of the same spectrometer; its coating and serial number are
				// changed together with the bench values.
				Detector detector = wrapper.getDetector(i, 0);
				
				System.out.println("Reading existing bench info...");
				
				// get device info
				String fiber = bench.getFiberDiameter();
				String filter = bench.getFilterWavelength();
				String grating = bench.getGrating();
				String slit = bench.getSlitSize();	
				String id = bench.getID();
				boolean shutterUsable = bench.hasShutter();
				// The result is not stored or printed, unlike the other fields.
				detector.getArrayCoatingMfg();
				String serial = detector.getSerialNumber();

				// print current setup
				System.out.println("Bench info:");
				System.out.println("serial number: " + serial);
				System.out.println("ID: " + id);
				System.out.println("slit: " + slit);
				System.out.println("grating: " + grating);
				System.out.println("filter: " + filter);
				System.out.println("fiber: " + fiber);
				System.out.println("shutter: " + shutterUsable);
				
				// set new info
				bench.setFiberDiameter("1000");
				bench.setSlitSize("100");
				bench.setFilterWavelength("350nm");
				bench.setGrating("STS-NIR");
				bench.setID("STS-GEN1-SN6");
				bench.setUsableShutter(false);
				detector.setArrayCoatingMfg("Uncoated");
				detector.setSerialNumber("SN6");
				
				// save new info
				boolean success = wrapper.saveSTSConfiguration(i);
				// A failed save is only reported; the loop still moves on to the next index.
				if(false == success) {
					System.out.println("Failed to save STS parameters.");
				} else {
					System.out.println("New parameters were successfully saved.");
				}
			}
		}
						
		// Closes all spectrometers once the loop ends, whatever the save results.
		wrapper.closeAllSpectrometers();
	}
	 
    private static String __extern__ =
        "__extern__\n" +
        "<init>,()V\n" +
        "main,([Ljava/lang/String;)V\n";
}
