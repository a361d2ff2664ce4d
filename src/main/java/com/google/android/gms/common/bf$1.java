/*
 * Extends bi, forwarding constructor bytes; b() returns g.a's result.
 */
package com.google.android.gms.common;

final class bf$1 extends bi
{
  bf$1(byte[] bytes)
  {
    super(bytes);
  }

  protected byte[] b()
  {
    return g.a("");
  }
}
