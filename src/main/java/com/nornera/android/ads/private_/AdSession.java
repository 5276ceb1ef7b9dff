package com.nornera.android.ads.private_;

/**
 * Supplies the ads viewability config, and follows config updates once
 * {@link com.nornera.android.ads.private_.AdSession#start()} is called.
 */
public interface AdSession
{

    /**
     * Retrieves the session's config.
     *
     * @return the config
     */
    ViewabilityConfig getConfig();

    /**
     * Starts following config updates.
     */
    void start();
}
