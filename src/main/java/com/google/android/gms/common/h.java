/*
 * Static array a holds one h$1 and one h$2, built once when class h loads.
 */
package com.google.android.gms.common;

final class h {
	static final g[] a;

	static {
		a = new g[] { new h$1(
				g.a("")), new h$2(
				g.a("")) };
	}
}
