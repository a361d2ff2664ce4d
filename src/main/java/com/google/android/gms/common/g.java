package com.google.android.gms.common;

/**
 * Base of the certificate table entries built by the classes of this package. a(String) does not
 * read its argument: it returns an empty array.
 */
abstract class g {

    static byte[] a(String s) {
        return new byte[0];
    }

    abstract byte[] b();
}
