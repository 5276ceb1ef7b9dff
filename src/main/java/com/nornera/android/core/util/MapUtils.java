/*
 * Map helpers.
 */
package com.nornera.android.core.util;

import java.util.Map;

public class MapUtils
{

  /**
   * Puts the value under the key only when the value is not null, so a null leaves the key out.
   */
  public static <K, V> void put(Map<K, V> map, K key, V value)
  {
    if(value != null)
    {
      map.put(key, value);
    }
  }
}
