/*
 * Subclass of bi that passes its bytes to super and whose b returns g.a of a string literal.
 */
package com.google.android.gms.common;

final class h$1 extends bi {
  h$1(byte[] bytes) {
    super(bytes);
  }
  
  @Override
  protected byte[] b() {
    return g.a("");
  }
}
