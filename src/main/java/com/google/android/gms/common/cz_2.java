/*
 * Holds a static array of two g objects, each an anonymous bi subclass whose b() returns bytes
 * from g.a.
 */
package com.google.android.gms.common;

final class cz_2
{
    static final g[] a = new g[] {
        new bi(g.a("")) {
            protected final byte[] b() {
                return g.a("");
            }
        }, new bi(g.a("")) {
            protected final byte[] b() {
                return g.a("");
            }
        }
    };
}
