/*
 * Creates a PlayerController and keeps the last context it was given.
 */
package com.velrevio.voicemessage.player;

import android.content.Context;

public class PlayerFactory {
  private Context context;

  public PlayerController createController(Context context) {
    this.context = context;

    return new PlayerController(this);
  }
}
