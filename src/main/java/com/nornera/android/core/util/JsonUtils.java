/*
 * JSON helpers: merging one object into another and reading an object as a map of strings.
 */
package com.nornera.android.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtils
{

  /**
   * Copies every key of from into into, overwriting keys into already has.
   */
  public static void merge(JSONObject from, JSONObject into)
  {
    try
    {
      Iterator<String> keys = from.keys();

      while(keys.hasNext())
      {
        String key = keys.next();
        into.put(key, from.get(key));
      }
    }
    catch(JSONException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * @return each key of the object mapped to its value as a string; a JSON null maps to null
   */
  public static HashMap<String, String> toStringMap(JSONObject json) throws JSONException
  {
    HashMap<String, String> map = new HashMap<>();
    Iterator<String> keys = json.keys();

    while(keys.hasNext())
    {
      String key = keys.next();
      map.put(key, json.isNull(key) ? null : json.getString(key));
    }

    return map;
  }
}
