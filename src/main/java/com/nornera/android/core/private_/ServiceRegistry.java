package com.nornera.android.core.private_;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of component providers, by key.
 */
public final class ServiceRegistry
{
    private static final ConcurrentHashMap<String, ComponentProvider> services = new ConcurrentHashMap<>();

    private ServiceRegistry()
    {
    }

    /**
     * Stores the instance under the key, replacing any earlier one.
     */
    public static void register(String key, ComponentProvider instance)
    {
        services.put(key, instance);
    }

    /**
     * The instance registered under the key, or null.
     */
    public static ComponentProvider get(String key)
    {
        return services.get(key);
    }
}
