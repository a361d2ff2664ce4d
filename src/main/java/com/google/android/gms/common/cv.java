package com.google.android.gms.common;

final class cv
{
  // Entries built from encoded byte data
  static final g[] a = { new cv$1(g.a("")), new cv$2(g.a("")) };
}
