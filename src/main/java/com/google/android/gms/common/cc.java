/*
 * Holds one shared static g array built from the two bi subclasses, created at class load.
 */
package com.google.android.gms.common;

final class cc {

    static final g[] a = {new cc$1(g.a("")), new cc$2(g.a(""))};
}
