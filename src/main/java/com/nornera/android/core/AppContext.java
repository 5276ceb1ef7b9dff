/*
 * Holds the application context for code that has no Context of its own. It is set by the common
 * sdk module, the main module's set-up and the UrlLoader constructor, and is null until then.
 */
package com.nornera.android.core;

import android.content.Context;

public class AppContext
{

  private static volatile Context context;

  /**
   * Stores the application context of the given context; an Activity is never kept.
   */
  public static void set(Context context)
  {
    AppContext.context = context.getApplicationContext();
  }

  /**
   * @return the stored application context, or null before any set
   */
  public static Context get()
  {
    return context;
  }
}
