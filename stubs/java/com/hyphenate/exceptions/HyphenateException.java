package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's checked exception: an error code and its text.
 */
public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
