/*
 * Turns an ad server JSON object into an AdResponse. The "ad" object becomes a display or native
 * Advertisement, chosen by "ad_content_type" and validated. "ad_unit_config" becomes an
 * AdViewConfig. Both parts are optional, so either may be null in the result, and parse simply
 * delegates to parseResponse.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.core.ResponseParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the ad response JSON
 */
public class AdResponseParser implements ResponseParser
{
    private static final String KEY_AD_CONTENT_TYPE = "ad_content_type";

    private static final String KEY_AD = "ad";

    private static final String ADVERTISEMENT_DISPLAY = "display";

    private static final String ADVERTISEMENT_NATIVE = "native";

    private static final String ADVERTISEMENT_TYPE_BANNER = "banner";

    private static final String KEY_AD_UNIT_CONFIG = "ad_unit_config";

    public AdResponse parseResponse(Context context, @NonNull JSONObject response) throws ParseFailure, AdvertisementException
    {
        // A missing key yields a non-null default, so the switch below cannot throw
        // NullPointerException; it reaches the default case instead.
        String adContentType = response.optString(KEY_AD_CONTENT_TYPE);
        JSONObject adJson = response.optJSONObject(KEY_AD);
        Advertisement advertisement = null;
        JSONObject configJson = response.optJSONObject(KEY_AD_UNIT_CONFIG);
        AdViewConfig adViewConfig = null;
        // The content type is checked only when an ad object exists, so a config-only response
        // returns an AdResponse with a null advertisement.
        if (adJson != null)
        {
            switch (adContentType)
            {
                case ADVERTISEMENT_DISPLAY:
                    advertisement = new DisplayAdvertisement(adJson, ADVERTISEMENT_TYPE_BANNER);
                    // Validation may throw AdvertisementException, which aborts parsing so no
                    // partial AdResponse is returned.
                    AdValidator.validateDisplayAd((DisplayAdvertisement) advertisement);
                    break;
                case ADVERTISEMENT_NATIVE:
                    advertisement = new NativeAdvertisement(adJson);
                    AdValidator.validateNativeAd((NativeAdvertisement) advertisement);
                    break;
                default:
                    // Example: an ad object with ad_content_type "video" throws ParseFailure, even
                    // when ad_unit_config is present.
                    throw new ParseFailure("Unsupported AdContentType received: " + adContentType);
            }
        }

        if(configJson != null)
        {
            adViewConfig = new AdViewConfig(configJson);
        }

        return new AdResponse(advertisement, adViewConfig);
    }

    @Override
    public AdResult parse(Context context, @NonNull JSONObject response) throws JSONException, ParseFailure, AdvertisementException
    {
        return parseResponse(context, response);
    }
}
