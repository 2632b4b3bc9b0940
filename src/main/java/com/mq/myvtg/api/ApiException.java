package com.mq.myvtg.api;

/**
 * A request that failed. Code 1: the gateway refused it; 2: the gateway said the subscriber has
 * no turns left; 3: the answer could not be read. errorMessage is the gateway's text for the user.
 */
public class ApiException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public ApiException(int errorCode, String message, String errorMessage) {
        super(message);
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
