/*
 * Holds a static two-element array of anonymous bi subclasses, created once during class
 * initialization.
 */
package com.google.android.gms.common;

final class cp {
    static final g[] a;

    static {
        a = new g[]{new bi(g.a("")) {
            @Override
            protected byte[] b() {
                // Each override returns a fresh g.a call result, separate from its constructor
                // argument.
                return g.a("");
            }
        }, new bi(g.a("")) {
            @Override
            protected byte[] b() {
                return g.a("");
            }
        }};
    }
}
