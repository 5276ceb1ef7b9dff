/*
 * Gives an AdsSdkConfig value equality as an Equatable by delegating equals and hashCode to the
 * wrapped config. Two wrappers around null are equal and both hash to 0.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.common.private_.Equatable;

public class EquatableWrapper implements Equatable
{
  AdsSdkConfig value;

  public EquatableWrapper(AdsSdkConfig value)
  {
    this.value = value;
  }

  @Override public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof EquatableWrapper)) return false;

    EquatableWrapper other = (EquatableWrapper) o;

    return value != null ? value.equals(other.value) : other.value == null;
  }

  @Override public int hashCode()
  {
    return value != null ? value.hashCode() : 0;
  }
}
