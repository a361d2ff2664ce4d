/*
 * Holds static array a, filled once at class load with one au$1 and one au$2 instance.
 */
package com.google.android.gms.common;

final class au {

    static final g[] a;
    static {
        a = new g[]{new au$1(g.a("")), new au$2(g.a(""))};
    }

}
