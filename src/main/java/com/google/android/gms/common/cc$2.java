/*
 * Subclasses bi the same way as cc$1, with its own b() override.
 */
package com.google.android.gms.common;

final class cc$2 extends bi {

    cc$2(byte[] byteArray) {
        super(byteArray);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
