/*
 * Subclass of bi, built from a byte array, whose b() returns g.a's result.
 */
package com.google.android.gms.common;

final class bc$1 extends bi {
   bc$1(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected byte[] b() {
      return g.a("");
   }
}
