/*
 * Generates unique ids, such as the id of an ad request.
 */
package com.nornera.android.core.util;

import java.util.UUID;

public class IdGenerator
{

  /**
   * @return a new random unique id
   */
  public static String generate()
  {
    return UUID.randomUUID().toString();
  }
}
