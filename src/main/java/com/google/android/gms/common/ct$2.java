/*
 * Second subclass of bi, with b likewise returning the result of g.a.
 */
package com.google.android.gms.common;

final class ct$2 extends bi {
    ct$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
