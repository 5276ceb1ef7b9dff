/*
 * Holds raw viewability values from config JSON as boxed numbers that stay null when absent. build
 * hands them to the ViewabilityConfig builder unchanged, nulls included.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.JsonParseable;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONObject;

public class ParsedViewabilityConfig implements JsonParseable
{
  Integer adViewTime;
  Integer videoTime;
  Float viewRatio;

  public ParsedViewabilityConfig()
  {
  }

  public ViewabilityConfig build()
  {
    return new ViewabilityConfig.ViewabilityConfigBuilder()
        .setMinDuration(adViewTime)
        .setPlayingMinDuration(videoTime)
        .setVisibilityRatio(viewRatio)
        .build();
  }

  @Override public void parseFromJSON(JSONObject json) throws ParseFailure
  {
    ViewabilityConfigJson.deserialize(this, json);
  }

  @Override public JSONObject parseToJSON() throws ParseFailure
  {
    return ViewabilityConfigJson.serialize(this);
  }
}
