/*
 * The shapes of the factories kept by FactoryManager.
 */
package com.nornera.android.core.util;

public class Factories
{

  /**
   * A factory that makes a new instance with no arguments.
   */
  public interface EmptyConstructor
  {

    /**
     * @return a new instance
     */
    Object newInstance();
  }
}
