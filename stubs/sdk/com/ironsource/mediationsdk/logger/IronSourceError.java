package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource SDK's error (com.ironsource.mediationsdk.logger.IronSourceError),
 * which the game does not link here: what a failed show reports.
 */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
