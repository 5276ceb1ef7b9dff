package com.nornera.android.core.private_;

/**
 * An absolute URL the SDK posts to.
 */
public final class Endpoint
{
    private final String url;

    private Endpoint(String url)
    {
        this.url = url;
    }

    /**
     * Wraps the absolute URL (http:// or https://).
     */
    public static Endpoint fromUrl(String url)
    {
        return new Endpoint(url);
    }

    /**
     * The wrapped URL.
     */
    public String getUrl()
    {
        return url;
    }
}
