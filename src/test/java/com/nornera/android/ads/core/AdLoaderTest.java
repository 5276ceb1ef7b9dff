/*
 * Drives AdLoader against the AdServerRule server. Each test builds AdRequestParams and an
 * AdResponseParser, starts a loader through the ad state holder as AdView would, and waits on the
 * main looper for the loader's callback. load() reduces both callbacks to one value: the first
 * AdResult that carries an ad, or the first AdError. A test can therefore compare that value
 * directly. The server rule records request bodies and query strings per path, so tests can check
 * what the loader sent.
 */
package com.nornera.android.ads.core;

import static com.nornera.android.ads.TestSupport.ADS_KEY;
import static com.nornera.android.ads.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdResponse;
import com.nornera.android.ads.AdResponseParser;
import com.nornera.android.ads.AdServerRule;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ResponseCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ad_for pipeline as AdView drives it: an AdLoader with AdRequestParams and AdResponseParser
 * started through the ads core, posting to the stand-in ad server through UrlLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest
{
  @Rule
  public final AdServerRule server = new AdServerRule();

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void bannerRequestReachesOnAdLoadedWithTheParsedAd() throws Exception
  {
    // The test HTML is sent in the body's development_params.test_html and comes back as the ad's
    // markup.
    AdRequest request = new AdRequest().setAdUnitId("banner_unit").setTestHtml("<p>test ad</p>");

    Object result = load(new AdRequestParams(AdType.DISPLAY_BANNER_SMALL, request), new AdResponseParser());

    AdResponse response = (AdResponse) result;
    DisplayAdvertisement ad = (DisplayAdvertisement) response.getAdvertisement();
    assertEquals("<p>test ad</p>", ad.getMarkup());
    // The small banner type gives height 50 in the parsed ad and width 320 in the request's
    // unit_size.
    assertEquals(50f, ad.getAdSize().height, 0f);
    assertEquals(server.baseUrl() + "/track/click?ad=1", ad.getClickUrl());
    assertEquals(30000, response.getConfig().getRefreshRate());

    // Exactly one ad_for call, whose query string carries the unit id.
    assertEquals(Collections.singletonList("ad_unit_id=banner_unit"), server.hits("ad_for"));
    JSONObject body = new JSONObject(server.requests().get(0));
    assertEquals("banner", body.getString("ad_unit_type"));
    assertEquals(320, body.getJSONObject("unit_size").getInt("width"));
    // Only the key's presence is checked, not its value.
    assertTrue(body.has("privacy_consent"));
    assertEquals("<p>test ad</p>", body.getJSONObject("development_params").getString("test_html"));
  }

  @Test
  public void anAdWrittenAsJsonParsesBackToTheSameAd() throws Exception
  {
    DisplayAdvertisement ad = new DisplayAdvertisement(new JSONObject("{\"size\": {\"width\": 320, \"height\": 50},"
        + "\"click_destination_urls\": {\"main\": \"" + server.baseUrl() + "/landing?ad=7\"},"
        + "\"deeplink_urls\": {\"main\": \"example://product/7\"}, \"markup\": \"<p>ad</p>\"}"), "banner");

    // Round trip: parseToJSON must keep every field that DisplayAdvertisement.equals compares, or
    // the rebuilt ad differs.
    assertEquals(ad, new DisplayAdvertisement(new JSONObject(ad.parseToJSON().toString()), "banner"));
  }

  @Test
  public void serverErrorTokensBecomeAdErrors() throws Exception
  {
    // {"error":{"type":"advertisement.no_ad_available"}} with HTTP 404
    assertEquals(AdError.NO_FILL, load(new AdRequestParams(AdType.DISPLAY_BANNER_SMALL,
        new AdRequest().setAdUnitId("no_fill")), new AdResponseParser()));
    // "advertisement.invalid_style_type" with HTTP 400
    assertEquals(AdError.INVALID_REQUEST, load(new AdRequestParams("unknown_type",
        new AdRequest().setAdUnitId("banner_unit"), 7), new AdResponseParser()));
    // HTTP 200 with an ad unit config and no ad
    assertEquals(AdError.NO_FILL, load(new AdRequestParams(AdType.DISPLAY_BANNER_SMALL,
        new AdRequest().setAdUnitId("config_only")), new AdResponseParser()));
  }

  @Test
  public void anErrorBodyReachesOnAdLoadedOnTheMainThread() throws Exception
  {
    final AtomicReference<Object> thread = new AtomicReference<>();
    // Started directly rather than through load() so the thread that runs onAdLoaded can be
    // recorded; for no_fill the error body arrives as a result, as load() notes.
    AdsServices.getAdStateHolder().startLoading(new AdLoader<AdResult>(context, new AdRequestParams(
        AdType.DISPLAY_BANNER_SMALL, new AdRequest().setAdUnitId("no_fill")), new AdResponseParser())
    {
      @Override
      public void onAdLoaded(AdResult result)
      {
        thread.set(Thread.currentThread());
      }

      @Override
      public void onAdFailed(AdError error)
      {
      }
    });
    // The recorded thread must be the main looper's; a null after 20 s fails here too.
    assertSame(Looper.getMainLooper().getThread(), outcome(thread));
  }

  @Test
  public void unreachableServerGivesNetworkOrTimeoutError() throws Exception
  {
    // With the rule's server stopped, the connection is refused and the loader must report
    // NETWORK_NOT_AVAILABLE.
    server.stop();
    assertEquals(AdError.NETWORK_NOT_AVAILABLE, load(new AdRequestParams(AdType.DISPLAY_BANNER_SMALL,
        new AdRequest().setAdUnitId("banner_unit")), new AdResponseParser()));

    // A server that takes the connection but never answers: the request's own timeout ends it.
    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
    {
      // Points the SDK at the silent socket through this system property; a socket bound with
      // backlog 1 on loopback lets the connect succeed while nothing is ever read or answered.
      System.setProperty("nornera.adserver.url", "http://127.0.0.1:" + silent.getLocalPort());
      // Must end in TIMEOUT within await's 20 s; a null here means no callback came at all.
      assertEquals(AdError.TIMEOUT, load(new AdRequestParams(AdType.DISPLAY_BANNER_SMALL,
          new AdRequest().setAdUnitId("banner_unit"), 1), new AdResponseParser()));
    }
  }

  @Test
  public void missingAdsKeyGivesUnauthorizedWithoutARequest() throws Exception
  {
    // Re-inits the core with no ads key; the finally block restores ADS_KEY so later tests in the
    // same process still authenticate.
    CoreProvider.init(context, null);
    try
    {
      assertEquals(AdError.UNAUTHORIZED, load(new AdRequestParams(AdType.DISPLAY_BANNER_SMALL,
          new AdRequest().setAdUnitId("banner_unit")), new AdResponseParser()));
      // The server saw no request, so the missing key stopped the load before anything was posted.
      assertTrue(server.requests().isEmpty());
    }
    finally
    {
      CoreProvider.init(context, ADS_KEY);
    }
  }

  @Test
  public void trackingUrlWithAQueryGetsItsParametersAfterAnAmpersand() throws Exception
  {
    final AtomicReference<Object> done = new AtomicReference<>();
    // The URL already contains ?ad=7, so duration=1500 must be appended with '&', giving
    // ad=7&duration=1500.
    AdsServices.getAdRequestClient().postEvent(server.baseUrl() + "/track/back_to_application?ad=7", 1500,
        new ResponseCallback<Void>()
        {
          @Override
          public void onSuccess(Void value)
          {
            done.set("ok");
          }

          @Override
          public void onError(ApiError error)
          {
            done.set(error);
          }
        });

    // Either callback fills done; an ApiError here fails the equality.
    assertEquals("ok", outcome(done));
    assertEquals(Collections.singletonList("ad=7&duration=1500"), server.hits("back_to_application"));
  }

  /**
   * Starts the loader the way AdView does and returns its AdError, or else the result it loaded
   * with an ad.
   */
  private Object load(AdRequestParams params, ResponseParser parser)
  {
    final AtomicReference<Object> outcome = new AtomicReference<>();
    AdLoader<AdResult> loader = new AdLoader<AdResult>(context, params, parser)
    {
      @Override
      public void onAdLoaded(AdResult result)
      {
        // An error body is delivered as a result too, before the failure.
        if (result.getAdvertisement() != null)
        {
          // compareAndSet keeps the first outcome. An error result without an ad is skipped here,
          // so the onAdFailed that follows it still wins, and no later callback can overwrite an
          // earlier one.
          outcome.compareAndSet(null, result);
        }
      }

      @Override
      public void onAdFailed(AdError error)
      {
        outcome.compareAndSet(null, error);
      }
    };
    AdsServices.getAdStateHolder().startLoading(loader);
    return outcome(outcome);
  }

  /**
   * The value once it is set, or null after 20 s.
   */
  private static Object outcome(AtomicReference<Object> value)
  {
    // await gives up after 20 s without failing, so a null return means no callback arrived.
    await(() -> value.get() != null);
    return value.get();
  }
}
