package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.Endpoint;

public class AdsEndpoints
{

  private static final int LOCATION = 1, DEVELOPMENT = 2;

  private static String baseUrl;

  private static final Endpoint configUrl;
  private static final Endpoint adForUrl;

  static
  {
    // The selector is the constant DEVELOPMENT, so that case always runs; every branch sets the
    // same URL anyway.
    switch (DEVELOPMENT)
    {
      case LOCATION:
      case DEVELOPMENT:
        baseUrl = "https://ads.adserver.example/api/v4";
        break;

      default:
        baseUrl = "https://ads.adserver.example/api/v4";
        break;
    }

    // The config endpoint is an absolute URL and does not use baseUrl.
    configUrl = Endpoint.fromUrl("https://sdk.adserver.example/v4/ads_config");
    adForUrl = Endpoint.fromUrl(baseUrl + "/ad_for");
  }

  /**
   * The Java system property nornera.adserver.url, read on each call, replaces the base URL when
   * set; for example http://127.0.0.1:8080 gives http://127.0.0.1:8080/ad_for.
   */
  public static Endpoint getAdForUrl()
  {
    String serverUrl = System.getProperty("nornera.adserver.url");
    return serverUrl != null ? Endpoint.fromUrl(serverUrl + "/ad_for") : adForUrl;
  }

}
