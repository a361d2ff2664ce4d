package com.google.android.gms.common;

final class q {

  /**
   * Both entries are anonymous bi subclasses that override b().
   */
  static final g[] a = {


    new bi(g.a("")){

      @Override
      protected final byte[] b() {
        // Calls g.a again on each invocation, so nothing is cached between calls.
        return g.a("");
      }
    },

    new bi(g.a("")){

      @Override
      protected final byte[] b() {
        return g.a("");
      }
    }
};
}
