/*
 * Builds one static array of two anonymous bi subclasses; each passes a g.a result to its
 * constructor and returns one from b.
 */
package com.google.android.gms.common;

final class bj {
    static final g[] a = new g[]{new bi(g.a("")) {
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
