package com.velrevio.velrevio.engines;

//Enumerador que guarda todos os tipos de Animação usados no projecto.
public enum AnimationType {
  /**
   * Chooses which animator addAnimation builds. ALPHA_OPAQUE adds two animators.
   */
  ALPHA,
  ALPHA_STATIC,
  HEIGHT,
  MARGIN_BOTTOM,
  BACKGROUND_COLOR,
  ALPHA_OPAQUE,
  ROTATE
}
