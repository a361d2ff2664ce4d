/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): result callback of a
 * sign-in. It signs in the first account of facebook/graph.json and answers Graph requests from
 * that file.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
