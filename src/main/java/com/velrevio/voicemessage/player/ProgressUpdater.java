package com.velrevio.voicemessage.player;

import com.velrevio.voicemessage.util.MediaUtils;

/**
 * Re-posts itself every 200 ms, so it keeps running until removeCallbacks is called on
 * player.handler.
 */
class ProgressUpdater implements Runnable {
  final VoiceMessagePlayer player;

  ProgressUpdater(VoiceMessagePlayer player) {
    this.player = player;
  }

  @Override public void run() {
    int currentPosition = player.mediaPlayer.getCurrentPosition();
    player.timeLabel.setText(MediaUtils.formatDuration(currentPosition));
    player.seekBar.setProgress(currentPosition);
    player.handler.postDelayed(this, 200);
  }
}
