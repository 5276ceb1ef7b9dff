/*
 * Holds the ads section of the SDK configuration and turns it into an AdsSdkConfig.
 * loadFromResponse parses the "ads" module JSON into two optional sections. buildConfig then
 * passes only the sections that were found to the builder and leaves the builder's defaults for
 * the rest.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.common.private_.AnalyticsConfig;
import com.nornera.android.common.private_.SdkConfiguration;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.JsonParseable;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONObject;

/**
 * Manages the configuration of the Ads module
 */
public class AdsConfig implements JsonParseable
{
  public static final String logTag = LogTags.forClass(AdsConfig.class);

  ParsedViewabilityConfig viewability;
  AnalyticsConfig analytics;

  /**
   * Any failure is swallowed, including a partial parse. A section parsed before the failure stays
   * set; for example, viewability is kept when analytics throws afterwards.
   */
  public void loadFromResponse(SdkConfiguration response)
  {
    try
    {
      // Look for the ads sdk config
      JSONObject adsConfigJson = response.getModuleConfig("ads");
      if (adsConfigJson != null)
      {
        parseFromJSON(adsConfigJson);
      }

    }
    catch (Throwable ignore)
    {
      // if something went wrong while parsing ads sdk config, keep default values
    }
  }

  public AdsSdkConfig buildConfig()
  {
    AdsSdkConfig.Builder builder = new AdsSdkConfig.Builder();

    if (viewability != null)
    {
      builder.setViewabilityConfig(viewability.build());
    }

    if (analytics != null)
    {
      builder.setEventsConfig(analytics.build());
    }

    return builder.build();
  }

  @Override public void parseFromJSON(JSONObject json) throws ParseFailure
  {
    AdsConfigJson.deserialize(this, json);
  }

  @Override public JSONObject parseToJSON() throws ParseFailure
  {
    return AdsConfigJson.serialize(this);
  }
}
