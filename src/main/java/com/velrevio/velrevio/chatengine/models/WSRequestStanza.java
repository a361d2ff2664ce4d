/*
 * Base for outgoing stanzas that expect a reply. Each instance gets a random nonce at
 * construction, which is serialized under "nonce". It can also hold a completion callback that
 * subclasses assign. callCallback delivers the outcome on the main thread: it runs the callback at
 * once when already there and posts it otherwise. It then drops the reference, so a later call
 * finds nothing to run.
 */
package com.velrevio.velrevio.chatengine.models;

import android.os.Handler;
import android.os.Looper;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class WSRequestStanza extends WSStanza {
    @Expose
    @SerializedName("nonce")
    protected String mNonce;
    protected WSRequestStanzaCallback mWSRequestStanzaCallback;

    public interface WSRequestStanzaCallback {
        void done(boolean success);
    }

    public WSRequestStanza(WSStanza.Type type) {
        super(type);

        mNonce = VelrevioUtils.randomString();
    }

    public String getNonce() {
        return mNonce;
    }

    public void callCallback(final boolean success) {
        WSRequestStanzaCallback callback = mWSRequestStanzaCallback;

        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());

            // The field is re-read and cleared both here and in the posted runnable, and both run
            // on the main thread, so two calls cannot both invoke done.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (mWSRequestStanzaCallback != null) {
                    mWSRequestStanzaCallback.done(success);
                    mWSRequestStanzaCallback = null;
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked because an earlier call may already have run and cleared the
                        // callback before this runnable executes.
                        if (mWSRequestStanzaCallback != null) {
                            mWSRequestStanzaCallback.done(success);
                            mWSRequestStanzaCallback = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Stays true until the callback has actually run on the main thread, including while a post is
     * still pending.
     */
    public boolean hasCallback() {
        return mWSRequestStanzaCallback != null;
    }
}
