/*
 * Pairs a native ad with its list placement config as an AdResult. The base getters are overridden
 * to go through typed accessors that cast to the native ad and config types.
 */
package com.nornera.android.ads.nativeads;

import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.CacheableResponse;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.NativeAdvertisement;

public class NativeListAdModel extends AdResult
{

    public NativeListAdModel(NativeAdvertisement ad,
                             NativeListAdConfig listAdConfig)
    {
        super(ad,listAdConfig);
    }

    public NativeAdvertisement getAd()
    {
        // The cast holds because the constructor accepts only a NativeAdvertisement.
        return (NativeAdvertisement) super.getAdvertisement();
    }

    public NativeListAdConfig getListAdConfig()
    {
        // Reads the response that the base constructor stored from listAdConfig.
        return (NativeListAdConfig) super.response;
    }

    @Override
    public CacheableResponse getResponse()
    {
        // Routes the base getter through the typed accessor, so both return the same object.
        return getListAdConfig();
    }

    @Override
    public Advertisement getAdvertisement()
    {
        return getAd();
    }
}
