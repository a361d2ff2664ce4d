/*
 * Subclass of bi, built from a byte array, whose b() returns g.a's result.
 */
package com.google.android.gms.common;

final class bc$2 extends bi {
   bc$2(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected byte[] b() {
      return g.a("");
   }
}
