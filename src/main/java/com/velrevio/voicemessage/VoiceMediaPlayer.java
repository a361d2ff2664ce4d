/*
 * MediaPlayer that records whether it is paused and tells a PlaybackListener after each stop or
 * pause. setListener must be called first, since both overrides call the listener without checking
 * it; isPaused is true from a pause until the next stop.
 */
package com.velrevio.voicemessage;

import android.media.MediaPlayer;

public class VoiceMediaPlayer extends MediaPlayer {

    private String path;
    PlaybackListener listener;

    private boolean paused = false;

    public VoiceMediaPlayer(String path) {
      this.path = path;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
       super.stop();
       listener.onStop();
       paused = false;
    }

    @Override
    public void pause() {
        super.pause();
        listener.onPause();
        paused = true;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isPaused() {
       return paused;
    }
}
