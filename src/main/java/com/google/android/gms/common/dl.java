/*
 * Holds one static g array with two elements, a dl$1 and a dl$2, each built from g.a's bytes.
 */
package com.google.android.gms.common;

final class dl {

  static final g[] a = {
    new dl$1(g.a("")),
    new dl$2(g.a(""))
  };
}
