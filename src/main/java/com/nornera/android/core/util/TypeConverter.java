/*
 * Strict conversions of action arguments (calendar events and their recurrence): a value that
 * cannot be read throws an IllegalArgumentException, which the action parser reports as an action
 * it cannot handle. Lists come as Collections, JSON arrays or comma-separated Strings.
 */
package com.nornera.android.core.util;

import org.json.JSONArray;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TypeConverter
{

  /**
   * @return the string of the value, or null for null
   */
  public static String toStringValue(Object value)
  {
    return value == null ? null : value.toString();
  }

  /**
   * Reads a Number, or a String holding an integer.
   *
   * @return the integer, or null for null
   * @throws NumberFormatException when the value is not an integer
   */
  public static Integer toInteger(Object value)
  {
    if(value == null)
    {
      return null;
    }

    if(value instanceof Number)
    {
      return ((Number) value).intValue();
    }

    return Integer.parseInt(value.toString().trim());
  }

  /**
   * Reads a Date as it is, a Number as epoch milliseconds, or a String in the given format.
   *
   * @return the date, or null for null
   * @throws IllegalArgumentException when the String does not match the format
   */
  public static Date toDate(Object value, DateFormat format)
  {
    if(value == null)
    {
      return null;
    }

    if(value instanceof Date)
    {
      return (Date) value;
    }

    if(value instanceof Number)
    {
      return new Date(((Number) value).longValue());
    }

    try
    {
      return format.parse(value.toString().trim());
    }
    catch(ParseException e)
    {
      throw new IllegalArgumentException("Invalid date: " + value, e);
    }
  }

  /**
   * Reads each element of the list as a date (see toDate).
   *
   * @return the dates, or null for null
   */
  public static List<Date> toDateList(Object value, DateFormat format)
  {
    List<Object> elements = toElements(value);

    if(elements == null)
    {
      return null;
    }

    List<Date> dates = new ArrayList<>();

    for(Object element : elements)
    {
      dates.add(toDate(element, format));
    }

    return dates;
  }

  /**
   * Reads each element of the list as an integer (see toInteger).
   *
   * @return the integers, or null for null
   */
  public static List<Integer> toIntegerList(Object value)
  {
    List<Object> elements = toElements(value);

    if(elements == null)
    {
      return null;
    }

    List<Integer> integers = new ArrayList<>();

    for(Object element : elements)
    {
      integers.add(toInteger(element));
    }

    return integers;
  }

  /**
   * Splits a Collection, a JSONArray or a comma-separated String into its elements, skipping empty
   * parts of a String.
   */
  private static List<Object> toElements(Object value)
  {
    if(value == null)
    {
      return null;
    }

    List<Object> elements = new ArrayList<>();

    if(value instanceof Collection)
    {
      elements.addAll((Collection<?>) value);
    }
    else if(value instanceof JSONArray)
    {
      JSONArray array = (JSONArray) value;

      for(int i = 0; i < array.length(); i++)
      {
        elements.add(array.opt(i));
      }
    }
    else
    {
      elements.addAll(StringUtils.toList(value));
    }

    return elements;
  }
}
