/*
 * Second subclass of bi, with the same shape as o$1: it forwards its constructor array and
 * overrides b() to return g.a of a string constant.
 */
package com.google.android.gms.common;

final class o$2 extends bi {
    o$2(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
