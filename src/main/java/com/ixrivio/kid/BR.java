package com.ixrivio.kid;

/**
 * Variable ids of the data-binding layouts, as the binding classes use them.
 */
public class BR {
  public static final int _all = 0;

  public static final int isBind = 1;

  public static final int userinfo = 3;
}
