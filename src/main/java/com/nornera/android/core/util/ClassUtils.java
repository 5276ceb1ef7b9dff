/*
 * Tells whether an optional class is on the class path, without initialising it.
 */
package com.nornera.android.core.util;

public class ClassUtils
{

  /**
   * @return true if the named class can be loaded by the SDK's class loader
   */
  public static boolean isClassAvailable(String className)
  {
    try
    {
      Class.forName(className, false, ClassUtils.class.getClassLoader());
      return true;
    }
    catch(ClassNotFoundException e)
    {
      return false;
    }
    catch(LinkageError e)
    {
      return false;
    }
  }
}
