package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.constants.ErrorCodes;

import java.util.EventListener;

/**
 * Receives the errors that an ErrorProvider raises while the driver runs.
 */
public interface OmniDriverDispatchListener extends EventListener {

    /**
     * @param errorCodes every error code set on the provider so far
     * @param error the ErrorCodes constant of the error just raised
     */
    public void dispatchError(ErrorCodes errorCodes, int error);
}
