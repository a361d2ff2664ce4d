/*
 * Subclass of bi that hands its constructor bytes to bi and overrides b() to return g.a's result.
 */
package com.google.android.gms.common;

final class dl$1 extends bi {

  dl$1(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected byte[] b() {
    return g.a("");
  }

}
