/*
 * Holds a static two-entry array of anonymous bi subclasses, each passing one g.a value to its
 * constructor and overriding b to return another.
 */
package com.google.android.gms.common;

/**
 * Table of two byte data entries.
 */
final class bm {

    /**
     * The array is built once, when the class is first initialized.
     */
    static final g[] a = {
            new bi(g.a("")
            ) {
                @Override
                protected byte[] b() {
                    return g.a("");
                }
            },
            new bi(g.a("")
            ) {
                @Override
                protected byte[] b() {
                    return g.a("");
                }
            }
    };
}
