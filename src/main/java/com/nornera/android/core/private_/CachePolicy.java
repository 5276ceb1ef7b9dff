package com.nornera.android.core.private_;

/**
 * Where, and under which key, a response is cached.
 */
public class CachePolicy
{
    /**
     * How the cache is used.
     */
    public enum StorageStrategy
    {
        /**
         * A fresh cached entry is delivered with no network call; on a miss the response is
         * fetched, stored and delivered.
         */
        CACHE_FIRST
    }

    private final String key;
    private final StorageStrategy strategy;
    private final DiskCache cache;

    public CachePolicy(String key, StorageStrategy strategy, DiskCache cache)
    {
        this.key = key;
        this.strategy = strategy;
        this.cache = cache;
    }

    String getKey()
    {
        return key;
    }

    StorageStrategy getStrategy()
    {
        return strategy;
    }

    DiskCache getCache()
    {
        return cache;
    }
}
