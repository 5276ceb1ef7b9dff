/*
 * Lenient conversions of command arguments (MRAID query parameters): a value that cannot be read
 * gives null or the default instead of an error.
 */
package com.nornera.android.core.util;

public class ValueParser
{

  /**
   * Reads a Number, or a String holding an integer or a decimal (cut to its integer part).
   *
   * @return the integer, or null for a null or unreadable value
   */
  public static Integer parseInteger(Object v)
  {
    if(v instanceof Number)
    {
      return ((Number) v).intValue();
    }

    if(v instanceof String)
    {
      String text = ((String) v).trim();

      try
      {
        return Integer.parseInt(text);
      }
      catch(NumberFormatException e)
      {
        try
        {
          return (int) Double.parseDouble(text);
        }
        catch(NumberFormatException ignored)
        {
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Reads a Boolean, or a String "true" or "false" in any case.
   *
   * @return the boolean, or def for any other value
   */
  public static boolean parseBoolean(Object v, boolean def)
  {
    if(v instanceof Boolean)
    {
      return (Boolean) v;
    }

    if(v instanceof String)
    {
      if("true".equalsIgnoreCase((String) v))
      {
        return true;
      }

      if("false".equalsIgnoreCase((String) v))
      {
        return false;
      }
    }

    return def;
  }
}
