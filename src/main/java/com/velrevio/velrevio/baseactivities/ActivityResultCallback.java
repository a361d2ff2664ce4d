package com.velrevio.velrevio.baseactivities;

import android.content.Intent;

/**
 * Callback that receives a result code and its data.
 */
public interface ActivityResultCallback {

    /**
     * @param resultCode The integer result code.
     * @param data An Intent carrying the result data.
     */
    void deliverResult(int resultCode, Intent data);
}
