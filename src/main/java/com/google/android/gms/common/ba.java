/*
 * Holds a static two-element array of g: a ba$1 instance, then a ba$2 instance.
 */
package com.google.android.gms.common;

final class ba {
   static final g[] a = new g[]{new ba$1(g.a("")), new ba$2(g.a(""))};
}
