package com.nornera.android.common.private_;

/**
 * Marks a value with value equality. The event bus does not deliver again an Equatable equal to
 * the last one posted of the same class.
 */
public interface Equatable
{

	boolean equals(Object o);

	int hashCode();
}
