/*
 * Second bi subclass, shaped like au$1, whose b override calls g.a.
 */
package com.google.android.gms.common;

final class au$2 extends bi {

    au$2(byte[] byteString) {
        super(byteString);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
