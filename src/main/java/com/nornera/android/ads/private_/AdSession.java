package com.nornera.android.ads.private_;

/**
 * A viewability session of an ad. A session can be closed through
 * {@link com.nornera.android.ads.private_.AdSession#close()}.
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
     * Closes the session.
     */
    void close();
}
