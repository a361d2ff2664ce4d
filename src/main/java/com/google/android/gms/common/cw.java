package com.google.android.gms.common;

final class cw
{
  // Entries built from encoded byte data
  static final g[] a = { new cw$1(g.a("")) };
}
