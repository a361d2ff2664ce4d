/*
 * Holds a static two-element g array built from both bi subclasses.
 */
package com.google.android.gms.common;

final class bf
{
  static final g[] a = { new bf$1(g.a("")), new bf$2(g.a("")) };
}
