/*
 * A mutable holder for one value, set and read from different threads.
 */
package com.nornera.android.core.util;

public class ValueHolder<T>
{

  private volatile T value;

  /**
   * @return the value held, or null when none was set
   */
  public T get()
  {
    return value;
  }

  /**
   * Replaces the value held.
   */
  public void set(T value)
  {
    this.value = value;
  }
}
