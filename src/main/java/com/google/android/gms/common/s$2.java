/*
 * Subclass of bi built like s$1, likewise overriding b() to return g.a's result.
 */
package com.google.android.gms.common;

final class s$2 extends bi{

    s$2(byte[] stringBytes) {
        super(stringBytes);
    }

    @Override
    protected byte[] b() {
        return g.a("");
    }
}
