/*
 * Pairs a parsed advertisement with the cacheable response it came from. Either may be null;
 * AdLoader treats a null advertisement as no fill and logs the response timestamp when there is
 * one.
 */
package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import com.nornera.android.ads.private_.Advertisement;

public class AdResult
{
  protected Advertisement advertisement;

  protected CacheableResponse response;

  public AdResult(Advertisement advertisement, CacheableResponse response)
  {
    this.advertisement = advertisement;
    this.response = response;
  }

  @Nullable
  public Advertisement getAdvertisement()
  {
    return advertisement;
  }

  @Nullable
  public CacheableResponse getResponse()
  {
    return response;
  }

}
