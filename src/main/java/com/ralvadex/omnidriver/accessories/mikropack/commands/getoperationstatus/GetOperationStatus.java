package com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetOperationStatus {
	/**
	 * Plain mutable holder with one public flag per decoded status bit. A freshly created instance
	 * has every flag false until decodeStatus fills it.
	 */
	public class OperationStatus
	{
		public boolean homingRunning;
		public boolean programRunning; 
		public boolean programStoppedDelay; 
		public boolean programStoppedNotify; 
		public boolean currentLimitActive; 
		public boolean deviationError; 
		public boolean voltageLimitActive; 
		public boolean overTemperature; 
		public boolean statusInput1; 
		public boolean statusInput2; 
		public boolean statusInput3; 
		public boolean statusInput4; 
		public boolean statusInput5; 
		/**
		 * Taken from bit 16 (0x10000). Bits 13 to 15 of the reply have no field and are dropped.
		 */
		public boolean positionAttained; 
		/**
		 * Forms a human readable version of the returned motor status information.
		 * <P>
		 * The value of each state is a boolean value, either true or false.
		 * <ul>
		 * <li><b>homingRunning</b></li>
		 * <li><b>programRunning</b></li>
		 * <li><b>programStoppedDelay</b></li>
		 * <li><b>programStoppedNotify</b></li>
		 * <li><b>currentLimitActive</b></li>
		 * <li><b>deviationError</b></li>
		 * <li><b>voltageLimitActive</b></li>
		 * <li><b>overTemperature</b></li>
		 * <li><b>statusInput1</b></li>
		 * <li><b>statusInput2</b></li>
		 * <li><b>statusInput3</b></li>
		 * <li><b>statusInput4</b></li>
		 * <li><b>statusInput5</b></li>
		 * <li><b>positionAttained</b></li>
		 * </ul>
		 * 
		 * @return A human readable version of the motor status information.
		 */
		public String toString() {
			// Gives one "name: value" pair per line in field declaration order. Every line,
			// including the last, ends in a newline.
			return new String("homingRunning: " + homingRunning + "\n" + "programRunning: " + programRunning + "\n" + "programStoppedDelay: "
					+ programStoppedDelay + "\n" + "programStoppedNotify: " + programStoppedNotify + "\n" + "currentLimitActive: "
					+ currentLimitActive + "\n" + "deviationError: " + deviationError + "\n" + "voltageLimitActive: " + voltageLimitActive
					+ "\n" + "overTemperature: " + overTemperature + "\n" + "statusInput1: " + statusInput1 + "\n" + "statusInput2: " + statusInput2
					+ "\n" + "statusInput3: " + statusInput3 + "\n" + "statusInput4: " + statusInput4 + "\n" + "statusInput5: " + statusInput5
					+ "\n" + "positionAttained: " + positionAttained + "\n"
			);
		}

	}
/**
 * Transmits a command to the mikrostar card, requesting information on the operating
 * status of the motor.
 * 
 * @param address motor address
 * @return the decoded operating status
 * @throws IOException
 */
public OperationStatus getOperationStatus(Node address) throws IOException;
}
