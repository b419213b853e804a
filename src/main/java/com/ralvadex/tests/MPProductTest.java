/*
 * Drives serial-connected accessories (an MPM2000, a MonoScan2000 and a MappingTable) through one
 * UniRS232 port. The constructor picks a port name by operating system, sets the line parameters,
 * and runs testMPM. It closes the port in a finally block, whether the test ends normally or with
 * an exception. The other test methods use the same open serPort field: random or stepped moves,
 * and timing runs that compare elapsed milliseconds with encoder positions at several speeds.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.devices.MPM2000;
import com.ralvadex.omnidriver.accessories.mikropack.devices.MappingTable;
import com.ralvadex.omnidriver.accessories.mikropack.devices.MonoScan2000;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;
import com.ralvadex.utilities.OSInformation;

import java.io.IOException;
import java.util.Random;

public class MPProductTest {

    /**
     * Opened and configured in the constructor; every test method builds its device object on this
     * port, so the tests must run only after the setup below.
     */
    UniRS232 serPort;
    
	public static void main(String[] args) {
        new MPProductTest();
	}
	
	public MPProductTest() {
	    // Any exception from opening, configuring or testing is caught here and printed, and the
	    // finally block still closes the port.
	    try {
	        // open
	        serPort = new UniRS232();
	        // Stays 0 when none of the operating-system checks match, because then no openPort
	        // call is made.
	        long port=0;
	        if (OSInformation.isMac()) {
	            port = serPort.openPort("/dev/tty.KeySerial1");
	        } else if (OSInformation.isLinux()) {
	            port = serPort.openPort("/dev/ttyUSB0");
	        } else if (OSInformation.isWindows()) {
	            // Both branches open COM4; they differ only in the message they print.
	            if (OSInformation.is64Bit()) {
	                System.err.println("You are 64");
	                port = serPort.openPort("COM4");
	            } else {
	                System.err.println("in 32 bit");
	                port = serPort.openPort("COM4");
	            }
	        }
	        System.err.println("port is "+port);
	        // Line settings: 9600 baud, 8 data bits, 1 stop bit, and the value 0 for both flow
	        // control and parity.
	        serPort.setBaudRate(9600);
	        serPort.setDataBits((byte)8);
	        serPort.setStopBits((byte)1);
	        serPort.setFlowControl((byte)0);
	        serPort.setParity((byte)0);
	        // Read timeout of 1000, in the units UniRS232 uses.
	        serPort.setReadTimeout(1000);
	        System.err.println("after setting params");
	        // Only this test runs from the constructor; to run another one, change this call.
	        testMPM();
	    } catch (Exception e) {
	        System.err.println("exception");
	        e.printStackTrace();
	    } finally {
	        // close
	        if (serPort != null) {
	            // Close errors are printed and not rethrown, so the constructor always returns
	            // normally.
	            try {
	                serPort.closePort();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    
	}

   
	private void testMappingTable() throws IOException, InterruptedException, TimeoutException {
	    // Runs 1000 rounds; each round moves axes 1, 2 and 3 in turn and waits for each move to
	    // finish.
	    MappingTable mp = new MappingTable(serPort);
	    
	    Random r = new Random(System.currentTimeMillis());
	    for (int i=0;i<1000;i++) {
    	    for (int axis=1;axis<4;axis++) {
    	        //Set axis
    	        double newPos = r.nextDouble()*-100.0;
    	        System.err.println("moving "+axis+" to "+newPos);
    	        mp.moveToMMAndWait(axis, newPos);
    	    }
	    }
	}

    private void testMPM2000Sequential() throws IOException, InterruptedException, TimeoutException {
        MPM2000 ms = new MPM2000(serPort);

        // Starts from index 1 so that the 30 single-step shifts below begin from a known position.
        ms.goToIndex(1);
         
        for (int i=0;i<30;i++) {
            ms.shiftIndex(1);
            System.err.println("current index is now "+ms.getCurrentIndex());
            // 100 ms pause between shifts, after the new index is printed.
            Thread.sleep(100);
        }
    }

    private void testMonoScanSpeed() throws IOException, InterruptedException, TimeoutException {
	    MonoScan2000 ms = new MonoScan2000(serPort);
	    // Declared but never read; the speeds are passed as literals below.
	    int speed = 300;
        ms.setSpeed(Node.SINGLE(), 300);

        // Moves to 200 first so the first timed move covers the whole span from 200 to 1000.
        ms.goToWavelength(200.0);
        // Each block below times one move between 200 and 1000 and prints the speed, the elapsed
        // milliseconds and the change in encoder position.
        long start = System.currentTimeMillis();
        int startPos = ms.getPosition(Node.SINGLE());
        ms.goToWavelength(1000.0);
        long end = System.currentTimeMillis();
        int endPos = ms.getPosition(Node.SINGLE());
        long time = end-start;
        System.err.println("speed "+ms.getSpeed(Node.SINGLE())+" took "+(end-start)+" msec "+
                (endPos-startPos)+" encoder ticks");

        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());
        // The speed is set after startPos is read and the timer starts, so the setSpeed call is
        // included in the timed span. Runs alternate direction at speeds 250, 200, 150, 100 and
        // 50.
        ms.setSpeed(Node.SINGLE(), 250);
        ms.goToWavelength(200);
        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());
        time = end-start;
        System.err.println("speed "+ms.getSpeed(Node.SINGLE())+" took "+(end-start)+" msec "+
                (endPos-startPos)+" encoder ticks");
        
        
        
        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());
        ms.setSpeed(Node.SINGLE(), 200);
        ms.goToWavelength(1000.0);
        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());
        time = end-start;
        System.err.println("speed "+ms.getSpeed(Node.SINGLE())+" took "+(end-start)+" msec "+
                (endPos-startPos)+" encoder ticks");
        
        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());
        ms.setSpeed(Node.SINGLE(), 150);
        ms.goToWavelength(200.0);
        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());
        time = end-start;
        System.err.println("speed "+ms.getSpeed(Node.SINGLE())+" took "+(end-start)+" msec "+
                (endPos-startPos)+" encoder ticks");
        
        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());
        ms.setSpeed(Node.SINGLE(), 100);
        ms.goToWavelength(1000);
        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());
        time = end-start;
        System.err.println("speed "+ms.getSpeed(Node.SINGLE())+" took "+(end-start)+" msec "+
                (endPos-startPos)+" encoder ticks");
        
        start = System.currentTimeMillis();
        startPos = ms.getPosition(Node.SINGLE());
        ms.setSpeed(Node.SINGLE(), 50);
        ms.goToWavelength(200.0);
        end = System.currentTimeMillis();
        endPos = ms.getPosition(Node.SINGLE());
        time = end-start;
        System.err.println("speed "+ms.getSpeed(Node.SINGLE())+" took "+(end-start)+" msec "+
                (endPos-startPos)+" encoder ticks");
    }

	private void testMonoScanRandom() throws IOException, InterruptedException, TimeoutException {
	    MonoScan2000 ms = new MonoScan2000(serPort);
		Random r = new Random(System.currentTimeMillis());
		for (int i=0;i<30;i++) {
		    // Targets fall in [200, 1000): 200 plus a value below 800.
		    double newWL = 200+(r.nextDouble()*800);
		    ms.goToWavelength(newWL);
		    // 500 ms pause after each move returns.
		    Thread.sleep(500);
		}
	}

	private void testMonoScan() throws IOException, InterruptedException, TimeoutException {
	    
	    MonoScan2000 ms = new MonoScan2000(serPort);
		// The outer loop runs once.
		for (int loop=0;loop<1;loop++) {
			// Steps from 200 to 1000 in 20s; 1000 is included because the bound is 1001, which
			// gives 41 targets.
			for (int i=200;i<1001;i+=20) {
				System.err.println("going to "+i);
				ms.goToWavelength(i);
			}
			// Returns to 200 after the sweep, ready for the next pass of the outer loop.
			ms.goToWavelength(200);
		}
	    
	}
	
	private void testMPM() throws IOException, InterruptedException, TimeoutException {
        MPM2000 mpm = new MPM2000(serPort);
        // The serial number is read and printed before any move.
        System.err.println("serial number is "+mpm.getSerialNumber());
        Random r = new Random(System.currentTimeMillis());
        for (int loop=0;loop<1;loop++) {
            System.err.println("LOOP NUMBER "+loop+" ==============");
            for (int i=1;i<=16;i++) {
                // Targets run from 1 to 17. Example: 0.999 × 17 = 16.98, truncated to 16, plus 1
                // gives 17.
                int targetIndex = 1+(int)(r.nextDouble()*17);
                System.err.println("moving to "+targetIndex);
                mpm.goToIndex(targetIndex);
            }
        }
	}
	
	/**
	 * For each axis, times moves between two far positions at speeds 1000, 900, 800, 700 and 600,
	 * and prints a factor that relates the set speed to the measured ticks per millisecond.
	 */
	private void testMappingTableSpeed() throws IOException, InterruptedException, TimeoutException {
        MappingTable mt = new MappingTable(serPort);
        
        // Measures the time each axis takes to travel between
        // its two end positions at different speeds
        
        int speed = 300;
        // One Node object is reused; setIndex below changes which axis it addresses, so every call
        // in the loop acts on the current axis.
        Node testAxis = Node.XAXIS();
        mt.setSpeed(testAxis, 1000);
        // Before the loop, only the X axis has its speed set and is moved to 0.
        mt.moveToMM(testAxis, 0.0);
        
        boolean atZero = true;
        long start = System.currentTimeMillis();
        for (int axis=1;axis<4;axis++) {
            testAxis.setIndex(axis);
            // The loop stops once speed reaches 500, so it runs five times per axis.
            for (speed=1000;speed>500;speed-=100) {
                mt.setSpeed(testAxis, speed);
                
                start = System.currentTimeMillis();
                int startPos = mt.getPosition(testAxis);
                int newPos;
                // The target depends on where the axis is: above -1000 it goes to -30100,
                // otherwise to -100. This makes each run cross the range in the opposite direction
                // from the last.
                if (startPos > -1000) {
                    newPos = -30100;
                } else {
                    newPos = -100;
                }
                mt.loadAbsolutePosition(testAxis, newPos);
                mt.moveAndWait(testAxis);
                long end = System.currentTimeMillis();
                int endPos = mt.getPosition(testAxis);
                long time = end-start;
                // The factor is speed divided by ticks per millisecond. Example: 30000 ticks in
                // 15000 ms is 2 ticks/ms, so speed 1000 gives 500. The absolute value is printed
                // because the sign follows the direction. If time is 0, the division gives
                // infinity and the factor comes out as 0.
                double factor = speed/(double)((double)(endPos-startPos)/((double)time));
                System.err.println("Axis "+testAxis.getDesc()+"\tspeed\t"+speed+"\t"+(end-start)+"\tmsec\t"+
                        (endPos-startPos)+"\tencoder ticks\tFactor\t"+Math.abs(factor));

            }
            // After the speed runs, each axis is returned to -100 before the next axis is tested.
            mt.loadAbsolutePosition(testAxis, -100);
            mt.moveAndWait(testAxis);
        }
	}
	 
    /**
     * Lists main and the constructor with their JVM type descriptors.
     */
    private static String __extern__ =
        "__extern__\n" +
        "main,([Ljava/lang/String;)V\n" +
        "<init>,()V\n";

}
