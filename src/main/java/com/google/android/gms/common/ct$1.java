/*
 * Subclass of bi whose b override returns the result of g.a.
 */
package com.google.android.gms.common;

final class ct$1 extends bi {
    ct$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
