/*
 * Checks what follows a click on an ad. In the first two tests, a banner in a visible host
 * activity is tapped through TestSupport.tap, and the AdActivity the tap starts is driven through
 * its lifecycle with an ActivityController. The other tests start AdActivity directly with intents
 * built from a hand-made DisplayAdvertisement. Started intents are read from the application's
 * shadow, the hits from the rule's server, and the banner listener's callbacks from the events
 * list.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.await;
import static com.nornera.android.ads.TestSupport.finishPage;
import static com.nornera.android.ads.TestSupport.installApp;
import static com.nornera.android.ads.TestSupport.installBrowser;
import static com.nornera.android.ads.TestSupport.startedActivity;
import static com.nornera.android.ads.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.private_.AdBrowserFragment;
import com.nornera.android.ads.private_.AdClickFragment;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.views.AdWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Click-through (J9): a tap on a banner opens its destination from AdActivity and the click and
 * the return to the app reach the stand-in ad server. The device's browser is an activity
 * registered for http(s) links; the test plays the WebView renderer (page finished, link clicked).
 */
@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest
{
  /**
   * The link the banner's page is made to open on each tap.
   */
  private static final String CLICK = "adclick://clicks.example/clicks?key=main";

  @Rule
  public final AdServerRule server = new AdServerRule();

  /**
   * Read through its shadow for the intents that the SDK starts.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> events = new ArrayList<>();

  @Before
  public void setUp()
  {
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    installBrowser();
  }

  @Test
  public void tapOnABannerOpensItsLandingPageAndCountsTheClickAndTheReturn() throws Exception
  {
    AdWebView web = renderBanner();
    // Two seconds in view register the impression before the tap; a tap that comes earlier is
    // ignored, as the second test shows.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(Collections.singletonList("ad=1"), server.awaitHits("viewability", 1));

    tap(web, CLICK);
    ActivityController<AdActivity> click = startedActivity(AdActivity.class);

    // After AdActivity itself, the next started intent is the one that views the landing page.
    Intent landing = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, landing.getAction());
    assertEquals(server.baseUrl() + "/landing?ad=1", landing.getDataString());
    assertEquals(Collections.singletonList("ad=1"), server.awaitHits("click", 1));
    // "left" follows "ready" once the destination is opened outside the app.
    assertEquals("[ready, left]", events.toString());

    // Five seconds on the landing page, then back in the app.
    click.pause().stop();
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    click.restart().resume();
    List<String> back = server.awaitHits("back_to_application", 1);
    assertEquals(1, back.size());
    // The duration must be between 5000 and 5099 ms, which fits the 5 s spent away.
    assertTrue(back.get(0), back.get(0).matches("ad=1&duration=50\\d\\d"));
    // AdActivity finishes itself after reporting the return.
    assertTrue(click.get().isFinishing());
  }

  @Test
  public void tapBeforeTheImpressionAndLinksWithoutATapAreIgnored() throws Exception
  {
    AdWebView web = renderBanner();
    tap(web, CLICK);
    // No activity starts, because the impression has not been registered yet.
    assertNull(shadowOf(app).getNextStartedActivity());

    // Viewable now, but the last tap is more than two seconds old.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // The web view client gets the link directly, with no fresh tap before it.
    shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, CLICK);
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(app).getNextStartedActivity());
    // No "left" entry, since nothing was opened.
    assertEquals("[ready]", events.toString());
  }

  @Test
  public void deeplinkOpensItsAppAndFallsBackToTheUrlWhenNoAppTakesIt() throws Exception
  {
    DisplayAdvertisement ad = ad("\"deeplink_urls\": {\"main\": \"example://product/7\"}");
    ClickTarget target = ClickTarget.fromAdvertisement(ad, "main");

    Intent intent = AdActivity.newIntent(app, AdClickFragment.newLauncher(ad, target).createParams());
    // No app takes the example scheme yet, so the launch falls back to the click destination URL.
    Robolectric.buildActivity(AdActivity.class, intent).setup();
    assertEquals(server.baseUrl() + "/landing?ad=7", shadowOf(app).getNextStartedActivity().getDataString());

    installApp("org.example.shop", "example");
    // After installApp, the same intent opens the deeplink itself.
    Robolectric.buildActivity(AdActivity.class, intent).setup();
    assertEquals("example://product/7", shadowOf(app).getNextStartedActivity().getDataString());
    // Each of the two launches counts a click.
    assertEquals(Arrays.asList("ad=7", "ad=7"), server.awaitHits("click", 2));
  }

  @Test
  public void inAppBrowserShowsThePageWithItsMenuAndCountsThePageView() throws Exception
  {
    String landing = server.baseUrl() + "/landing?ad=7";
    Intent intent = AdActivity.newIntent(app, AdBrowserFragment.createBrowserPage(landing, ad("")).createParams());
    AdActivity browser = Robolectric.buildActivity(AdActivity.class, intent).setup().get();

    WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(landing, shadowOf(page).getLastLoadedUrl());
    assertNotNull(browser.getActionBar());
    // Plays the renderer's start and finish of the page, which brings the page_view hit.
    shadowOf(page).getWebViewClient().onPageStarted(page, landing, null);
    shadowOf(page).getWebViewClient().onPageFinished(page, landing);
    assertEquals(Collections.singletonList("ad=7"), server.awaitHits("page_view", 1));

    assertTrue(shadowOf(browser).clickMenuItem(R.id.ilm_action_share));
    // The share item sends the page out with ACTION_SEND; the home item then finishes the browser.
    assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    assertTrue(shadowOf(browser).clickMenuItem(android.R.id.home));
    assertTrue(browser.isFinishing());
  }

  /**
   * Loads a banner into a visible activity and plays the renderer's page-finished callback; its
   * impression is not registered yet.
   */
  private AdWebView renderBanner()
  {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    AdView adView = new AdView(host);
    adView.setType(AdType.DISPLAY_BANNER_SMALL);
    adView.setAdUnitId("banner_unit");
    adView.setAdListener(new AdViewListener()
    {
      @Override
      public void onAdViewReady(AdView view)
      {
        events.add("ready");
      }

      @Override
      public void onAdLeftApplication(AdView view)
      {
        events.add("left");
      }
    });
    host.setContentView(adView);
    // The AdView sends a request only 30 s after the last completed one on SystemClock, so the
    // clock is moved before loadAd.
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    adView.loadAd();

    // Waits until the AdView holds more than one child and the first child is its AdWebView.
    assertTrue(await(() -> adView.getChildCount() > 1 && adView.getChildAt(0) instanceof AdWebView));
    AdWebView web = (AdWebView) adView.getChildAt(0);
    finishPage(web);
    ShadowLooper.idleMainLooper();
    return web;
  }

  /**
   * An ad of the stand-in's shape with id 7 and the given extra members.
   */
  private DisplayAdvertisement ad(String members) throws Exception
  {
    String track = server.baseUrl() + "/track/";
    // A comma is added only when members is not empty, so ad("") still gives valid JSON; for
    // example, the deeplink test adds a deeplink_urls member after size and markup.
    return new DisplayAdvertisement(new JSONObject("{\"click_url\": \"" + track + "click?ad=7\","
        + "\"page_view_urls\": [\"" + track + "page_view?ad=7\"], \"use_external_browser\": false,"
        + "\"click_destination_urls\": {\"main\": \"" + server.baseUrl() + "/landing?ad=7\"},"
        + "\"size\": {\"width\": 320, \"height\": 50}, \"markup\": \"<p>ad</p>\"" + (members.isEmpty() ? "" : ",")
        + members + "}"), "banner");
  }
}
