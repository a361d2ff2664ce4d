/*
 * Holds a static two-element array of g: a bc$1 instance, then a bc$2 instance.
 */
package com.google.android.gms.common;

final class bc {
   static final g[] a = new g[]{new bc$1(g.a("")), new bc$2(g.a(""))};
}
