/*
 * Passes its constructor bytes to bi; b() returns g.a of a fixed literal.
 */
package com.google.android.gms.common;

final class cv$2
  extends bi
{
  cv$2(byte[] bytes)
  {
    super(bytes);
  }
  
  @Override
  protected byte[] b()
  {
    return g.a("");
  }
}
