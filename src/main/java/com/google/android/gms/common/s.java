/*
 * Holds a shared static array of two g instances.
 */
package com.google.android.gms.common;

final class s {
  /**
   * Each element is built eagerly at class load, so both subclasses must be subtypes of g.
   */
  static final g[] a = new g[] { new s$1(g.a("")), new s$2(g.a("")) };
}
