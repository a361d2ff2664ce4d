/*
 * Subclass of bi that passes its constructor bytes to bi and overrides b() to return g.a's result.
 */
package com.google.android.gms.common;

final class s$1 extends bi{

    s$1(byte[] stringBytes) {
        super(stringBytes);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
