/*
 * Stops every managed player except the one for the requested path, so only one message plays at a
 * time.
 */
package com.velrevio.voicemessage.player;

class PlayerControllerListener implements PlayListener {
  final PlayerController controller;

  PlayerControllerListener(PlayerController controller) {
    this.controller = controller;
  }

  @Override public void onPlayRequested(String path) {
    controller.manager.getInstance().stopAllExcept(new String[]{path});
  }
}
