/*
 * Subclass of bi that forwards its constructor array to the superclass and overrides b() to return
 * g.a applied to a string constant.
 */
package com.google.android.gms.common;

final class o$1 extends bi {
    o$1(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
