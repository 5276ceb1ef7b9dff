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
  public static Integer parseInteger(Object value)
  {
    if(value instanceof Number)
    {
      return ((Number) value).intValue();
    }

    if(value instanceof String)
    {
      String text = ((String) value).trim();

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
  public static boolean parseBoolean(Object value, boolean def)
  {
    if(value instanceof Boolean)
    {
      return (Boolean) value;
    }

    if(value instanceof String)
    {
      if("true".equalsIgnoreCase((String) value))
      {
        return true;
      }

      if("false".equalsIgnoreCase((String) value))
      {
        return false;
      }
    }

    return def;
  }
}
