/*
 * String helpers.
 */
package com.nornera.android.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtils
{

  /**
   * Reads a value as a list of strings: a Collection gives the string of each element; a String,
   * or the string of any other value, is split on commas, trimmed and stripped of empty parts.
   *
   * @return the list, or null for a null value
   */
  public static List<String> toList(Object value)
  {
    if(value == null)
    {
      return null;
    }

    List<String> list = new ArrayList<>();

    if(value instanceof Collection)
    {
      for(Object element : (Collection<?>) value)
      {
        list.add(String.valueOf(element));
      }

      return list;
    }

    for(String part : value.toString().split(","))
    {
      String trimmed = part.trim();

      if(trimmed.length() > 0)
      {
        list.add(trimmed);
      }
    }

    return list;
  }
}
