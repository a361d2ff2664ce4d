/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): error of a Facebook
 * operation. It signs in the first account of facebook/graph.json and answers Graph requests from
 * that file.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
