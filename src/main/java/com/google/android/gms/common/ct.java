/*
 * Holds a static two-element g array built from one ct$1 and one ct$2.
 */
package com.google.android.gms.common;

final class ct {
    static final g[] a = new g[] {new ct$1(g.a("")), new ct$2(g.a(""))};
}
