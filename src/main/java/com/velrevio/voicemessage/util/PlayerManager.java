package com.velrevio.voicemessage.util;

import com.velrevio.voicemessage.VoiceMediaPlayer;
import com.velrevio.voicemessage.player.VoiceMessagePlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the players of the bound voice bubbles, found by their message's file path, so one can be
 * reused on rebinding and the others stopped when one starts.
 */
public final class PlayerManager {

  private static PlayerManager instance;

  private final List<VoiceMessagePlayer> players = new ArrayList<>();

  private PlayerManager() {
  }

  public static synchronized PlayerManager getInstance() {
    if (instance == null) {
      instance = new PlayerManager();
    }
    return instance;
  }

  public VoiceMessagePlayer get(String filePath) {
    for (VoiceMessagePlayer player : players) {
      String path = player.getMessage().getFilePath();
      if (path != null && path.equals(filePath)) {
        return player;
      }
    }
    return null;
  }

  public void add(VoiceMessagePlayer player) {
    players.add(player);
  }

  public void pauseAll() {
    for (VoiceMessagePlayer player : players) {
      if (player.getMediaPlayer().isPlaying()) {
        player.pause();
      }
    }
  }

  public void stopAll() {
    stopAllExcept(new String[0]);
  }

  /**
   * Stops every playing or paused player whose file path is not one of the given ones.
   */
  public void stopAllExcept(String[] filePaths) {
    List<String> kept = Arrays.asList(filePaths);
    for (VoiceMessagePlayer player : players) {
      VoiceMediaPlayer mediaPlayer = player.getMediaPlayer();
      if (!kept.contains(player.getMessage().getFilePath()) && (mediaPlayer.isPlaying() || mediaPlayer.isPaused())) {
        player.stop();
      }
    }
  }
}
