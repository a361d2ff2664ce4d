package com.google.android.gms.common;

final class co {
    // Two entries, each built from decoded bytes and supplying its own bytes through b()
    static final g[] a = new g[]{
            new bi(g.a("")) {
                @Override
                protected byte[] b() {
                    return g.a("");
                }
            },
            new bi(g.a("")) {
                @Override
                protected byte[] b() {
                    return g.a("");
                }
            }};
}
