package com.nornera.android.ads.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.ResponseParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the ad response of a native ad list: the native ad and the list configuration, either of
 * which may be missing.
 */
public class NativeListAdParser implements ResponseParser
{
    private static final String KEY_AD_CONTENT_TYPE = "ad_content_type";

    private static final String KEY_AD = "ad";

    private static final String ADVERTISEMENT_NATIVE = "native";

    private static final String KEY_AD_UNIT_CONFIG = "ad_unit_config";

    /**
     * Returns a {@link NativeListAdModel}. An ad of another content type than native fails the
     * whole parse; an invalid native ad throws {@link AdvertisementException}.
     */
    @Override
    public AdResult parse(Context context, @NonNull JSONObject response) throws JSONException, ParseFailure, AdvertisementException
    {
        JSONObject adJson = response.optJSONObject(KEY_AD);
        NativeAdvertisement advertisement = null;
        if (adJson != null)
        {
            String adContentType = response.optString(KEY_AD_CONTENT_TYPE);
            if (!ADVERTISEMENT_NATIVE.equals(adContentType))
            {
                throw new ParseFailure("Unsupported AdContentType received: " + adContentType);
            }
            advertisement = new NativeAdvertisement(adJson);
            AdValidator.validateNativeAd(advertisement);
        }

        JSONObject configJson = response.optJSONObject(KEY_AD_UNIT_CONFIG);
        NativeListAdConfig listAdConfig = configJson != null ? new NativeListAdConfig(configJson) : null;

        return new NativeListAdModel(advertisement, listAdConfig);
    }
}
