/*
 * Passes its constructor bytes to bi; b() returns g.a of a fixed literal.
 */
package com.google.android.gms.common;

final class cv$1
  extends bi
{
  cv$1(byte[] bytes)
  {
    super(bytes);
  }
  
  @Override
  protected byte[] b()
  {
    return g.a("");
  }
}
