package com.google.android.gms.common;

/**
 * Table of byte-array entries, each also supplying a second byte array.
 */
final class ca {
	static final g[] a = new g[]{
			new bi(g.a("")){
				@Override
				protected byte[] b() {
					return g.a("");
				}
			},
			new bi(g.a("")){
				@Override
				protected byte[] b() {
					return g.a("");
				}
			}
	};

}
