package com.google.android.gms.common;

/**
 * Table of a single byte data entry.
 */
final class br {

  static final g[] a = {
          new bi(g.a("")
          ) {
              @Override
              protected byte[] b() {
                  return g.a("");
              }
          }
  };
}
