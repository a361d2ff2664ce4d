/*
 * Holds a static g array with one instance of each of the two bi subclasses.
 */
package com.google.android.gms.common;

final class m {
    static final g[] a = new g[]{new m$1(g.a("")), new m$2(g.a(""))};

}
