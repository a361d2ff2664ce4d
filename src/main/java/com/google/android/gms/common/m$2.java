/*
 * A second bi subclass whose b() also returns bytes from g.a.
 */
package com.google.android.gms.common;

final class m$2 extends bi {
    m$2(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
