/*
 * Defines a bi subclass whose b() returns the bytes produced by g.a.
 */
package com.google.android.gms.common;

final class m$1 extends bi {
    m$1(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
