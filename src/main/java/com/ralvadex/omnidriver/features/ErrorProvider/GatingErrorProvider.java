package com.ralvadex.omnidriver.features.ErrorProvider;

/**
 * Adds the integration time threshold used when checking for gating errors.
 */
public interface GatingErrorProvider extends ErrorProvider {
	/**
	 * Returns the integration time interval at which the Gating Error is fired
	 * 
	 * @return The value of the integration time interval
	 */
	public int getGatingModeIntegrationTime();
}
