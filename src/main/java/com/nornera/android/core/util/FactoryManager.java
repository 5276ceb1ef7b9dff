/*
 * Looks up the factory registered for a type, so that a caller can be given another
 * implementation than its default one.
 */
package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FactoryManager
{

  private static final Map<Class<?>, Object> factories = new ConcurrentHashMap<>();

  /**
   * @return the factory registered for the type, or null when there is none
   */
  public static Object getFactory(Class<?> type)
  {
    return factories.get(type);
  }
}
