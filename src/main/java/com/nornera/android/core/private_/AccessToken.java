package com.nornera.android.core.private_;

/**
 * An access token that authorises a request.
 */
public class AccessToken
{
    private final String value;

    public AccessToken(String value)
    {
        this.value = value;
    }

    /**
     * The token text.
     */
    public String getValue()
    {
        return value;
    }
}
