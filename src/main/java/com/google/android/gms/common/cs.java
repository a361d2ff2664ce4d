/*
 * Holds a static two-element array of anonymous bi subclasses, filled once when the class is
 * initialized.
 */
package com.google.android.gms.common;

final class cs {
    static final g[] a;

    static {
        g[] sources3 = new g[2];
        sources3[0] = new bi(g.a("")) {
            @Override
            protected byte[] b() {
                // Calls g.a again on every invocation instead of reusing the value passed to the
                // constructor.
                return g.a("");
            }
        };
        sources3[1] = new bi(g.a("")) {
            @Override
            protected byte[] b() {
                return g.a("");
            }
        };
        a = sources3;
    }
}
