/*
 * Callback a VoiceMediaPlayer notifies whenever playback stops or pauses.
 */
package com.velrevio.voicemessage;

public interface PlaybackListener {
    void onStop();
    void onPause();
}
