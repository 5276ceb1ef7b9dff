/*
 * Turns an interstitial ad response into an AdResult. It picks the advertisement class from the
 * response's content type and runs the matching validator before returning.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.ResponseParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdParser implements ResponseParser
{

	private static final String AD_KEY = "ad";
	private static final String AD_CONTENT_TYPE_KEY = "ad_content_type";

	@Override
	public AdResult parse(Context context, @NonNull JSONObject jsonObject) throws JSONException, ParseFailure, AdvertisementException
	{

		// Both values are read leniently. A missing type falls to the default branch, and a
		// missing ad object skips the switch entirely.
		String contentType = jsonObject.optString(AD_CONTENT_TYPE_KEY);
		JSONObject ad = jsonObject.optJSONObject(AD_KEY);

		Advertisement advertisement = null;

		// With no ad object the type is never checked, and an AdResult holding a null
		// advertisement is returned.
		if(ad != null)
		{
			switch(contentType)
			{
				case "display":
					advertisement = new DisplayAdvertisement(ad, "interstitial");
					AdValidator.validateDisplayAd((DisplayAdvertisement) advertisement);
					break;

				case "video":
					advertisement = new VideoAd(ad, "interstitial");
					AdValidator.validateVideoAd(context, (VideoAd) advertisement);
					break;

				default:
					// When an ad object is present, any type other than display or video fails the
					// whole parse, including an absent type.
					throw new AdvertisementException("Unsupported AdContentType received: " + contentType);
			}
		}

		// The second AdResult argument is always null from this parser.
		return new AdResult(advertisement, null);
	}
}
