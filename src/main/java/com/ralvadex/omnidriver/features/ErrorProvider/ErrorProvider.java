package com.ralvadex.omnidriver.features.ErrorProvider;

import com.ralvadex.omnidriver.interfaces.OmniDriverDispatchListener;

/**
 * This class provides a firing mechanism for error messages sent within the
 * API.
 */
public interface ErrorProvider {

	/**
	 * Implementations send the errors they raise to every listener registered here.
	 */
	public void addOmniDriverDispatchListener(OmniDriverDispatchListener listener);

	public void removeOmniDriverDispatchListener(OmniDriverDispatchListener listener);
}
