/*
 * A second bi subclass of the same shape; its b() also returns g.a's result.
 */
package com.google.android.gms.common;

final class bf$2 extends bi
{
  bf$2(byte[] bytes)
  {
    super(bytes);
  }

  protected byte[] b()
  {
    return g.a("");
  }
}
