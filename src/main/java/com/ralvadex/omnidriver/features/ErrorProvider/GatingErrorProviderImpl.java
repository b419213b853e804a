package com.ralvadex.omnidriver.features.ErrorProvider;

import com.ralvadex.omnidriver.constants.ErrorCodes;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OmniDriverDispatchListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.util.ArrayList;

/**
 * Listeners are kept per instance. The class does not itself implement GatingErrorProvider.
 */
public class GatingErrorProviderImpl extends USBFeature {

	/** The value at which a integration time is short enough to be a problem **/
	private int gatingModeIntegrationTime;

	/** OmniDriverDispatchListener list */
	protected transient ArrayList dispatchListenerList;

	private Spectrometer spectrometer;

	/** ErrorCode to inform of the gating error **/
	private ErrorCodes errorCode;

	public GatingErrorProviderImpl(USBInterface usbInt, Spectrometer spectrometer) {
		super(usbInt);
		this.spectrometer = spectrometer;
		// The spectrometer must implement GatingErrorProvider, or this throws ClassCastException.
		// The threshold is read once, here.
		gatingModeIntegrationTime = ((GatingErrorProvider) spectrometer).getGatingModeIntegrationTime();
	}

	public void checkIntegrationTime(int intTime) {
		// Fires at or below the threshold, while isInGatedMode uses strictly below. With a
		// threshold of 10, a time of 10 fires the error but is not reported as gated mode.
		if (intTime <= gatingModeIntegrationTime) {
			// The ErrorCodes object is created on the first error and then reused. Bits set here
			// are never cleared in this class, and ignore settings carry over between checks.
			if (errorCode != null)
				errorCode.setErrorCode(ErrorCodes.ERROR_CODE_GATED_MODE, true);
			else
				errorCode = new ErrorCodes(ErrorCodes.ERROR_CODE_GATED_MODE);
			if (!errorCode.isCodeIgnored(ErrorCodes.ERROR_CODE_GATED_MODE)) {
				fireOmniDriverDispatchListener(errorCode, ErrorCodes.ERROR_CODE_GATED_MODE);
			}
		}
	}

	public void checkTriggerNotification(int mode) {
		// trigger modes 2 and 3 raise the trigger mode error
		if (mode == 2 || mode == 3) {
			if (errorCode != null)
				errorCode.setErrorCode(ErrorCodes.ERROR_TRIGGER_MODE, true);
			else
				errorCode = new ErrorCodes(ErrorCodes.ERROR_TRIGGER_MODE);

			if (!errorCode.isCodeIgnored(ErrorCodes.ERROR_TRIGGER_MODE)) {
				fireOmniDriverDispatchListener(errorCode, ErrorCodes.ERROR_TRIGGER_MODE);
			}
		}
	}

	/**
	 * Checks the setting of the spectrometer to see if it is currently running
	 * in gated mode
	 * 
	 * @return true if the spectrometer is in gated mode
	 */
	public boolean isInGatedMode() {
		if (spectrometer.getActualIntegrationTime() < gatingModeIntegrationTime)
			return true;
		return false;
	}

	/**
	 * adds a dispatch listener
	 * 
	 * @param newListener
	 *            the OmniDriverDispatchListener object to be added
	 */
	public void addOmniDriverDispatchListener(OmniDriverDispatchListener newListener) {
		// The list is created on the first add. Duplicates are allowed, so a listener added twice
		// is notified twice.
		if (dispatchListenerList == null) {
			dispatchListenerList = new ArrayList();
		}
		dispatchListenerList.add(newListener);
	}

	/**
	 * removes a dispatch listener
	 * 
	 * @param listener
	 *            the OmniDriverDispatchListener object to be removed
	 */
	public void removeOmniDriverDispatchListener(OmniDriverDispatchListener listener) {
		if (dispatchListenerList != null)
			dispatchListenerList.remove(listener);
	}

	/**
	 * fires an event for this gating error notification
	 */
	protected synchronized void fireOmniDriverDispatchListener(ErrorCodes errorCode, int error) {
		if (dispatchListenerList != null) {
			// Listeners are called in the order they were added. An exception from one listener
			// skips the listeners after it.
			for (int i = 0; i < dispatchListenerList.size(); i++)
				((OmniDriverDispatchListener) dispatchListenerList.get(i)).dispatchError(errorCode, error);
		}
	}
}
