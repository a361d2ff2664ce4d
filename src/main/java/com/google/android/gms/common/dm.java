/*
 * Holds a static two-element array of anonymous bi subclasses, each overriding b to return g.a
 * output.
 */
package com.google.android.gms.common;

final class dm {
	static final g a[] = {new bi(
			g.a("")) {
		@Override
		protected byte[] b() {
			return g
					.a("");
		}
	}, new bi(
			g.a("")) {
		@Override
		protected byte[] b() {
			return g
					.a("");
		}
	}};
}
