/*
 * Tells whether the app ships RecyclerView, so that code testing for it never loads the class
 * when it is absent.
 */
package com.nornera.android.core.util;

public class RecyclerViewSupport
{

  private static final boolean available =
      ClassUtils.isClassAvailable("android.support.v7.widget.RecyclerView");

  /**
   * @return true if android.support.v7.widget.RecyclerView is on the class path
   */
  public static boolean isAvailable()
  {
    return available;
  }
}
