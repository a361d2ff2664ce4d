/*
 * Same pattern as a one-entry array: its single bi entry returns bytes from g.a in b().
 */
package com.google.android.gms.common;

final class bv {
    static final g[] a = {new bi(g.a("")) {
        @Override
        protected byte[] b() {
            return g.a("");
        }
    }};
}
