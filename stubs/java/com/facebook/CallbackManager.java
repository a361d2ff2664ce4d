/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): takes the activity
 * results of a sign-in (the stand-in delivers its result directly). It signs in the first account
 * of facebook/graph.json and answers Graph requests from that file.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
