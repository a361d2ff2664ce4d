/*
 * Connects chat bubbles to players kept in the shared PlayerManager, keyed by file path.
 * bindBubble builds a new VoiceMessagePlayer for each bubble but reuses the media player the
 * manager already holds for that path, so ongoing playback shows in the new views. Pausing or
 * stopping everything goes through the manager.
 */
package com.velrevio.voicemessage.player;

import com.velrevio.voicemessage.VoiceMediaPlayer;
import com.velrevio.voicemessage.util.PlayerManager;
import com.velrevio.voicemessage.views.CustomVoiceMessageInnerBubble;

public class PlayerController {
  private PlayerFactory factory;

  PlayerManager manager;

  public PlayerController(PlayerFactory factory) {
    this.factory = factory;
    this.manager = PlayerManager.getInstance();
  }

  public void bindBubble(String filePath, String uri, int duration, String token, CustomVoiceMessageInnerBubble bubble) {
    VoiceMediaPlayer currentPlayer = null;

    if (manager.get(filePath) != null) {
      currentPlayer = manager.get(filePath).getMediaPlayer();
    }

    VoiceMessagePlayer player = new VoiceMessagePlayer(filePath, uri, duration, token, bubble, currentPlayer);
    player.setListener(createListener());

    // Only the first player for a path is registered; later ones share its media player but are
    // not added.
    if (manager.get(filePath) == null) {
      manager.add(player);
    }
  }

  public PlayListener createListener() {
    return new PlayerControllerListener(this);
  }

  public PlayerManager getManager() {
    return manager;
  }

  public void pauseAll() {
    getManager().pauseAll();
  }

  public void stopAll() {
    getManager().stopAll();
  }
}
