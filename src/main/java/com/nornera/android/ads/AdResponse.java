/*
 * Pairs a parsed Advertisement with an optional AdViewConfig, narrowing the inherited response to
 * that config type.
 */
package com.nornera.android.ads;

import android.support.annotation.Nullable;

import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.core.CacheableResponse;
import com.nornera.android.ads.private_.Advertisement;

public class AdResponse extends AdResult
{

    public AdResponse(Advertisement advertisement, CacheableResponse response)
    {
        super(advertisement, response);
    }

    @Nullable
    public AdViewConfig getConfig()
    {
        // The cast throws ClassCastException if the stored response is some other
        // CacheableResponse; a null response passes through as null.
        return (AdViewConfig)super.getResponse();
    }

    @Override
    @Nullable
    public CacheableResponse getResponse()
    {
        return getConfig();
    }
}
