/*
 * Callback that is told which file path a player is about to start.
 */
package com.velrevio.voicemessage.player;

public interface PlayListener {
  void onPlayRequested(String path);
}
