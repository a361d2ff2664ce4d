/*
 * Builds a fixed two-element array of anonymous subclasses once, when the class is initialized.
 */
package com.google.android.gms.common;

final class bw {
	static final g[] a;
	static {
		g[] res = new g[2];
		res[0] = new bi(g.a("")) {
			@Override
			protected byte[] b() {
				return g.a("");
			}
		};
		res[1] = new bi(g.a("")) {
			@Override
			protected byte[] b() {
				return g.a("");
			}
		};
		// Published only after both slots are filled.
		a = res;
	}
}
