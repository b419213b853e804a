/*
 * Declares a status query and the Status holder it returns, which is a set of seven independent
 * flags.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetStatus {
	
	/**
	 * A plain mutable holder whose flags all start false until a decoder assigns them, and nothing
	 * checks how they combine.
	 */
	public class Status {
		public boolean positionControllerActive;
		public boolean velocityAnalog;
		public boolean velocityPWM;
		public boolean driveActive;
		public boolean targetPositionAttained;
		public boolean positiveLimitSwitchEffective;
		public boolean limitSwitchHigh;
		
		/**
		 * Prints one "name: value" line per flag in declaration order, with a trailing newline
		 * after the last.
		 */
		public String toString() {
			return new String(
				"positionControllerActive: " + positionControllerActive + "\n" +
				"velocityAnalog: " + velocityAnalog + "\n" +
				"velocityPWM: " + velocityPWM + "\n" +
				"driveActive: " + driveActive + "\n" +
				"targetPositionAttained: " + targetPositionAttained + "\n" +
				"positiveLimitSwitchEffective: " + positiveLimitSwitchEffective + "\n" +
				"limitSwitchHigh: " + limitSwitchHigh + "\n"
			);
		}
	}
	
	public GetStatus.Status getStatus(Node node) throws IOException;
}
