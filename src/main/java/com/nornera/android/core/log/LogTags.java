/*
 * Builds the log tags the SDK writes under: the SDK tag followed by a class or component name, cut
 * to the 23 characters android.util.Log accepts in isLoggable below API 26.
 */
package com.nornera.android.core.log;

import com.nornera.android.core.LogConfig;

public class LogTags
{

  private static final int MAX_TAG_LENGTH = 23;

  /**
   * @return the tag for the given class, named after its simple name
   */
  public static String forClass(Class<?> type)
  {
    return forName(type.getSimpleName());
  }

  /**
   * @return the SDK tag joined to the given name, at most 23 characters long
   */
  public static String forName(String name)
  {
    String tag = LogConfig.TAG + "." + name;

    if(tag.length() > MAX_TAG_LENGTH)
    {
      tag = tag.substring(0, MAX_TAG_LENGTH);
    }

    return tag;
  }
}
