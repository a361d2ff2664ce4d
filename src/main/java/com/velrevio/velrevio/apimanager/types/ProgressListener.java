package com.velrevio.velrevio.apimanager.types;

/**
 * Callback that receives the running total of bytes written so far.
 */
public interface ProgressListener {

    void onProgress(long length);
}
