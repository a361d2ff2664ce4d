/*
 * Like dl$1: constructor bytes go to bi, and b() returns what g.a gives for a fixed string.
 */
package com.google.android.gms.common;

final class dl$2 extends bi {

  dl$2(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected byte[] b() {
    return g.a("");
  }

}
