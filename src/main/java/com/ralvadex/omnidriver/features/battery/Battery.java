package com.ralvadex.omnidriver.features.battery;

import java.io.IOException;

/**
 * Defines the methods that are common to all battery-enabled spectrometers.  
 */
public interface Battery
{	
	/**
	 * Determines whether or not the spectrometer is powered by a battery.
	 * 
	 * @return True if the spectrometer contains a battery or false if it does not.
	 */
	public boolean hasBattery() throws IOException;
	
	/**
	 * Returns the state of battery charge.
	 * 
	 * @return The battery charge level.
	 */
	public int getChargeLevel() throws IOException;
	
	/**
	 * Returns true if the battery is charging and false if it is depleting.
	 * 
	 * @return True if the battery is charging and false if it is depleting.
	 */
	public boolean isCharging() throws IOException;

	/**
	 * Returns the current temperature inside the battery circuitry.
	 * 
	 * @return The temperature inside the battery circuitry in degrees Celsius.
	 */
	public double getBatteryTemperature() throws IOException;

	/**
	 * Starts depletion of the battery.
	*/
	public void chargeAccumulator() throws IOException;

}
