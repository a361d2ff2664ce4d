/*
 * Click handler that the download icon installs, so a tap starts the player's download again.
 */
package com.velrevio.voicemessage.player;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
  final VoiceMessagePlayer player;

  DownloadClickListener(VoiceMessagePlayer player) {
    this.player = player;
  }

  @Override public void onClick(View v) {
    player.download();
  }
}
