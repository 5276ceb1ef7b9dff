package com.nornera.android.core.private_;

/**
 * Marks a component that can be registered in the {@link ServiceRegistry}.
 */
public interface ComponentProvider
{
}
