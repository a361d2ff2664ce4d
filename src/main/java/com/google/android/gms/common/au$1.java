/*
 * Subclass of bi whose b override returns bytes built by g.a.
 */
package com.google.android.gms.common;

final class au$1 extends bi {

    au$1(byte[] byteString) {
        super(byteString);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
