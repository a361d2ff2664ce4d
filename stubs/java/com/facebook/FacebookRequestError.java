/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): error of a Graph
 * request (Graph code, e.g. 190 for a bad token, and HTTP status). It signs in the first account
 * of facebook/graph.json and answers Graph requests from that file.
 */
package com.facebook;

public final class FacebookRequestError {
    private final int requestStatusCode;
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorType: "
                + errorType + ", errorMessage: " + errorMessage + "}";
    }
}
