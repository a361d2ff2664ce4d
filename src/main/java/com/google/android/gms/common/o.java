/*
 * Holds one static array of two g entries, an o$1 and an o$2, which is built once when class o is
 * initialized.
 */
package com.google.android.gms.common;

final class o {
    static final g[] a = {new o$1(g.a("")), new o$2(g.a(""))};
}
