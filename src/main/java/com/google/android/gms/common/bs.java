/*
 * Exposes a fixed two-entry array of g values, each a bi subclass whose b() returns bytes from
 * g.a.
 */
package com.google.android.gms.common;

final class bs {
    static final g[] a = {new bi(g.a("")) {
        @Override
        protected byte[] b() {
            return g.a("");
        }
    }, new bi(g.a("")) {
        @Override
        protected byte[] b() {
            return g.a("");
        }
    }};
}
