/*
 * Holds what is needed to request an ad, namely unit type, optional ad type, request options and a
 * timeout, and turns it into the JSON body of the request. Every constructor ends in the
 * five-argument one, with the timeout defaulting to 7 seconds when none is given and the request
 * defaulting to a new AdRequest when null. toJson starts from the device profile JSON and adds
 * user agent, child tagging, unit type and size, request options and a nested development section.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdsSettings;
import com.nornera.android.ads.profile.ProfileJsonBuilder;
import com.nornera.android.common.private_.ProfileManager;
import com.nornera.android.core.annotations.Retained;
import com.nornera.android.core.private_.LocaleJsonWriter;
import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.private_.UserAgentProvider;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams
{

  // Fields
  @VisibleForTesting
  public AdType adType;
  @VisibleForTesting public String adUnitType;
  private int timeout;
  private TimeUnit timeUnit;

  @Retained
  private AdRequest adRequest;

  // Constructors

  public AdRequestParams(AdType adType, @Nullable AdRequest adRequest)
  {
    this(adType, adRequest, 7, TimeUnit.SECONDS);
  }

  public AdRequestParams(AdType adType, @Nullable AdRequest adRequest, int timeout)
  {
    this(adType, adRequest, timeout, TimeUnit.SECONDS);
  }

  public AdRequestParams(@NonNull AdType adType, @Nullable AdRequest adRequest, int timeout, TimeUnit timeUnit)
  {
    this(adType.getAdUnitType(), adType, adRequest, timeout, timeUnit);
  }

  /**
   * Built from a unit type alone, adType stays null, so toJson never adds a unit size.
   */
  public AdRequestParams(String adUnitType, @Nullable AdRequest adRequest, int timeout)
  {
    this(adUnitType, null, adRequest, timeout, TimeUnit.SECONDS);
  }

  public AdRequestParams(@NonNull String adUnitType, @Nullable AdType adType, @Nullable AdRequest adRequest, int timeout, TimeUnit timeUnit)
  {
    this.adUnitType = adUnitType;
    this.adType = adType;
    this.timeout = timeout;
    this.timeUnit = timeUnit;
    // After this assignment adRequest is never null.
    this.adRequest = (adRequest != null) ? adRequest : new AdRequest();
  }

  // Public Methods and Implementation

  public JSONObject toJson(Context context, ProfileManager profileManager) throws ParseFailure
  {
    try
    {
      JSONObject json = ProfileJsonBuilder.toJson(context, profileManager.getProfileConfig());
      json.putOpt("user_agent", UserAgentProvider.getUserAgent(context));

      // Child tagging is sent only when the profile has it turned on.
      if (profileManager.isTaggedForChildrenEnabled() && adRequest != null)
      {
        json.put("tagged_child", adRequest.getTaggedForChildren());
      }

      json.put("ad_unit_type", adUnitType);

      // Only a banner with a known, non-smart ad type sends a fixed size; smart banners and
      // requests built from a unit type alone leave it out.
      if (adUnitType.equals("banner") && adType != null && !adType.equals(AdType.SMART_BANNER))
      {
        json.put("unit_size", adType.getSize(context).parseToJSON());
      }

      if (adRequest != null)
      {
        json.putOpt("mediation_request_agent", adRequest.getRequestAgent());
        if (adRequest.getLocale() != null)
        {
          LocaleJsonWriter.write(adRequest.getLocale(), json);
        }
        // The flag is sent only when true; false is left out entirely.
        if (adRequest.isNativeListConfigEnabled())
        {
          json.putOpt("native_list_config_enabled", adRequest.isNativeListConfigEnabled());
        }
      }


      // buildDevelopmentParams always returns an object, so this key is always present.
      json.putOpt("development_params", buildDevelopmentParams(context));

      return json;

    }
    catch (JSONException e)
    {
      // Any JSONException is rethrown as ParseFailure with the original as its cause.
      throw new ParseFailure("AdRequestParam json parser has failed", e);
    }
  }

  private JSONObject buildDevelopmentParams(Context context) throws JSONException
  {
    JSONObject json = new JSONObject();
    json.putOpt("development", AdsSettings.isDevelopmentEnvironment(context));
    // Test HTML is sent only when non-empty.
    if (!Validator.isNullOrEmpty(adRequest.getTestHtml()))
    {
      json.put("test_html", adRequest.getTestHtml());
    }
    if (adRequest.getCreativeId() != null)
    {
      json.putOpt("test_creative_id", adRequest.getCreativeId());
      // A creative id overrides the flag set above: development is sent as false even in a
      // development environment.
      json.putOpt("development", false);
    }
    return json;
  }

  /**
   * The int timeout is widened to long and means nothing without getTimeUnit; with the defaults it
   * reads as 7 seconds.
   */
  public long getTimeout()
  {
    return timeout;
  }

  public String getAdUnitType()
  {
    return adUnitType;
  }

  public TimeUnit getTimeUnit()
  {
    return timeUnit;
  }

  @Nullable
  public String getAdUnitId()
  {
    return adRequest != null ? adRequest.getAdUnitId() : null;
  }

}
