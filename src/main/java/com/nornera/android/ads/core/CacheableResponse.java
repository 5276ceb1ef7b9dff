/*
 * Base for stored responses that carry a timestamp and a fixed validity period. Its JSON form is
 * handled by ResponseJson, which reads and writes only the timestamp.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.private_.StorableModel;

import org.json.JSONObject;

public abstract class CacheableResponse extends StorableModel
{
  /**
   * 30 days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000.
   */
  private final long validityPeriod = 2592000000l;

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public long timestamp;

  public CacheableResponse(int modelType)
  {
    super(modelType);
  }

  public CacheableResponse(int modelType, JSONObject json) throws ParseFailure
  {
    super(modelType);
    // Parsing runs in the constructor, so a malformed timestamp makes construction throw
    // ParseFailure.
    parseFromJSON(json);
  }

  /**
   * Package-visible so AdLoader can log when an ad unit was last updated.
   */
  long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public boolean save(Context context, String key)
  {
    return super.save(context, key);
  }

  @Override
  public boolean restore(Context context, String key)
  {
    return super.restore(context, key);
  }

  /**
   * @return time interval in millisecond in which cache remains valid.
   */
  public long getValidateTime()
  {
    return validityPeriod;
  }

  public void parseFromJSON(JSONObject json) throws ParseFailure
  {
    ResponseJson.fromJson(this, json);
  }

  public JSONObject parseToJSON() throws ParseFailure
  {
    return ResponseJson.toJson(this);
  }
}
