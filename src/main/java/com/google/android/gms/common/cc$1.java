/*
 * Subclasses bi, passing the byte array to the superclass and overriding b().
 */
package com.google.android.gms.common;

final class cc$1 extends bi {

    cc$1(byte[] byteArray) {
        super(byteArray);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
