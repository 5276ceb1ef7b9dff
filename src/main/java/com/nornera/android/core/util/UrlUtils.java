/*
 * URL helpers: reading the query parameters of a URI, appending parameters to a URL and filling
 * the macros of a tracking URL. Names and values are URL-encoded as UTF-8.
 */
package com.nornera.android.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils
{

  private static final String ENCODING = "UTF-8";

  /**
   * Parses the query of the URI into decoded names and values. A repeated name keeps its last
   * value, and a name without '=' gets an empty value.
   *
   * @return the parameters as Strings; empty when the URI has no query
   */
  public static HashMap<String, Object> getQueryParameters(URI uri)
  {
    HashMap<String, Object> params = new HashMap<>();
    String query = uri.getRawQuery();

    if(query == null || query.length() == 0)
    {
      return params;
    }

    for(String pair : query.split("&"))
    {
      if(pair.length() == 0)
      {
        continue;
      }

      int separator = pair.indexOf('=');
      String name = separator < 0 ? pair : pair.substring(0, separator);
      String value = separator < 0 ? "" : pair.substring(separator + 1);

      params.put(decode(name), decode(value));
    }

    return params;
  }

  /**
   * Appends each non-null parameter to the URL as name=value, starting with '?' or, when the URL
   * already has a query, '&amp;'.
   *
   * @return the URL with the parameters; unchanged for a null or empty map
   */
  public static String appendQueryParameters(String url, Map<String, ?> params)
  {
    if(params == null || params.isEmpty())
    {
      return url;
    }

    StringBuilder result = new StringBuilder(url);
    boolean hasQuery = url.indexOf('?') >= 0;

    for(Map.Entry<String, ?> entry : params.entrySet())
    {
      if(entry.getValue() == null)
      {
        continue;
      }

      result.append(hasQuery ? '&' : '?');
      hasQuery = true;
      result.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
    }

    return result.toString();
  }

  /**
   * Replaces each macro [name] in the URL with the URL-encoded value of that name in params. For
   * example, "http://t.example/e?o=[origin]" with origin "skip" gives "http://t.example/e?o=skip".
   */
  public static String replaceMacros(String url, Map<String, ?> params)
  {
    String result = url;

    for(Map.Entry<String, ?> entry : params.entrySet())
    {
      result = result.replace("[" + entry.getKey() + "]", encode(String.valueOf(entry.getValue())));
    }

    return result;
  }

  private static String encode(String value)
  {
    try
    {
      return URLEncoder.encode(value, ENCODING);
    }
    catch(UnsupportedEncodingException e)
    {
      // UTF-8 is always supported.
      throw new IllegalStateException(e);
    }
  }

  private static String decode(String value)
  {
    try
    {
      return URLDecoder.decode(value, ENCODING);
    }
    catch(UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
