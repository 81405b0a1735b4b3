package com.mivoria.z1.baiduai.exception;

/**
 * An error of the voice dialogue service: the code it reported (11000 when its reply could not
 * be read) and its message.
 */
public class UnitError extends Exception {
    private int errorCode;

    public UnitError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public UnitError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
