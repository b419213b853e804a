package com.ralvadex.omnidriver.constants;

import java.util.ResourceBundle;

/**
 * An error codes class is for data processing for class OmniDriverDispatchEvent
 * 
 * @see com.ralvadex.omnidriver.interfaces.OmniDriverDispatchListener
 */
public class ErrorCodes {

	/** Error Code for normal operation */
	public static final int ERROR_CODE_NORMAL = 1;

	/** Error Code for the interlock failure */
	public static final int ERROR_CODE_INTERLOCK = 2;

	/** Error Code for the gated mode */
	public static final int ERROR_CODE_GATED_MODE = 4;

	/** Error Code for the trigger mode */
	public static final int ERROR_TRIGGER_MODE = 8;

	/** Holds the value of the error code from a OmniDriverDispatchEvent */
	private int errorCode = 0;

	/** Holds the value of which errors can be ignored */
	private int ignoreCode = 0;

	/**
	 * Constructor for the error codes
	 */
	public ErrorCodes(int newCodes) {
		// newCodes is a bit mask of the ERROR_ constants, which are distinct powers of two so they
		// combine with |. Nothing starts out ignored.
		errorCode = newCodes;
	}

	/**
	 * Sets or clears an error code for an ErrorCodes class
	 * 
	 * @param code
	 *            Error code to change
	 * @param on
	 *            true to set the code, false to clear it
	 */
	public void setErrorCode(int code, boolean on) {
		if (on) {
			errorCode = (errorCode | code);
		} else {
			// Only the bits in code are cleared; other set errors stay set.
			errorCode = (errorCode & ~code);
		}
	}

	/**
	 * Returns the error codes associated with the ErrorCodes class
	 * 
	 * @return int value of error codes in class
	 */
	public int getErrorCodes() {
		return errorCode;
	}

	/**
	 * Checks whether an error code is ignored
	 * 
	 * @param code
	 *            Error code to check
	 */
	public boolean isCodeIgnored(int code) {
		// True only when every bit in code is ignored. A code of 0 always returns true.
		if ((ignoreCode & code) == code)
			return true;
		else
			return false;
	}

	/**
	 * Sets an error code to not be of interest to the user
	 * 
	 * @param code
	 *            Error code that is to be ignored
	 */
	public void setCodeIgnored(int code, boolean ignore) {
		// code is a bit mask of the ERROR_ constants, as in the other methods.
		if (ignore) {
			ignoreCode = (ignoreCode | code);
		} else {
			ignoreCode = (ignoreCode & ~code);
		}
	}

	/**
	 * Checks to see if a certain error code is set
	 */
	public boolean isErrorCodeSet(int code) {
		// True only when all bits in code are set. A code of 0 always returns true.
		if ((errorCode & code) == code)
			return true;
		else
			return false;
	}

	/**
	 * Returns all of the error responses as strings in an array
	 * 
	 * @return Array of strings containing responses for all error codes
	 */
	public String[] getAllErrorResponses() {
		// The array is sized by getErrorCount. The checks below must test the same bits as
		// getErrorCount, or i can run past the end. ERROR_CODE_NORMAL gets no response.
		String[] responses = new String[getErrorCount()];
		int i = 0;

		if ((errorCode & ERROR_CODE_INTERLOCK) == ERROR_CODE_INTERLOCK) {
			responses[i] = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString(
					"ERROR_INTERLOCK");
			i++;
		}
		if ((errorCode & ERROR_CODE_GATED_MODE) == ERROR_CODE_GATED_MODE) {
			responses[i] = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString(
					"ERROR_GATED_MODE");
			i++;
		}
		if ((errorCode & ERROR_TRIGGER_MODE) == ERROR_TRIGGER_MODE) {
			responses[i] = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString(
					"ERROR_TRIGGER_MODE");
			i++;
		}

		return responses;
	}

	/**
	 * Returns the associated error response for a given error code
	 * 
	 * @param code
	 *            Error code for which a response is needed
	 * @return the error response for the error code
	 */
	public String getErrorResponse(int code) {

		// When several bits are set, interlock wins over gated mode, which wins over trigger.
		// Returns null when none of the three is set.
		if ((code & ERROR_CODE_INTERLOCK) == ERROR_CODE_INTERLOCK) {
			return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_INTERLOCK");
		}
		if ((code & ERROR_CODE_GATED_MODE) == ERROR_CODE_GATED_MODE) {
			return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString(
					"ERROR_GATED_MODE");
		}
		if ((code & ERROR_TRIGGER_MODE) == ERROR_TRIGGER_MODE) {
			return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString(
					"ERROR_TRIGGER_MODE");
		}
		return null;
	}

	/**
	 * Returns the string value of the ignore error response
	 * 
	 * @return String value of the ignore error response
	 */
	public String getIngoreResponse() {
		return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_IGNORE");
	}

	/**
	 * Returns the number of errors associated with an ErrorCodes class
	 * 
	 * @return int number of errors stored in ErrorCodes
	 */
	public int getErrorCount() {
		int count = 0;

		if ((errorCode & ERROR_CODE_INTERLOCK) == ERROR_CODE_INTERLOCK)
			count++;
		if ((errorCode & ERROR_CODE_GATED_MODE) == ERROR_CODE_GATED_MODE)
			count++;
		if ((errorCode & ERROR_TRIGGER_MODE) == ERROR_TRIGGER_MODE)
			count++;

		return count;
	}

}
