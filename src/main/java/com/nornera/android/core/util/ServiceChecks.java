/*
 * Handles a service asked for before the SDK registered it: the integrator is told in the log and
 * the caller gets null.
 */
package com.nornera.android.core.util;

import android.util.Log;

public class ServiceChecks
{

  /**
   * Logs the message and the missing service under the tag.
   *
   * @return null, as there is no service to give
   */
  public static Object onMissingService(Class<?> service, String tag, String message)
  {
    Log.e(tag, message + " (" + service.getSimpleName() + ")");
    return null;
  }
}
