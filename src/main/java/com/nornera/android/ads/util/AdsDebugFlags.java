/*
 * Reports whether a particular private location class is on the classpath, checking once and
 * caching the answer in a static field.
 */
package com.nornera.android.ads.util;

import com.nornera.android.core.util.ClassUtils;

public class AdsDebugFlags
{

  /**
   * Null means not yet checked; after the first call it always holds true or false.
   */
  private static Boolean cachedAvailability;

  /**
   * Check if InLoco Private module is available
   *
   * @return true if private module is available, false otherwise.
   */
  public static synchronized boolean isPrivateModuleAvailable()
  {
    if(cachedAvailability == null)
    {
      try
      {
        cachedAvailability = ClassUtils.isClassAvailable("com.nornera.android.location.InLocoPrivate");
      }
      catch(Exception e)
      {
        // Any exception from the lookup counts as unavailable, and that answer is cached too.
        cachedAvailability = false;
      }
    }

    return cachedAvailability;
  }

}
