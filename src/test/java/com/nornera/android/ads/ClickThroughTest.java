package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.private_.AdBrowserFragment;
import com.nornera.android.ads.private_.AdClickFragment;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.views.AdWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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

import adserver.AdServer;

/**
 * Click-through (J9): a tap on a banner opens its destination from AdActivity and the click and
 * the return to the app reach the stand-in ad server. The device's browser is an activity
 * registered for http(s) links; the test plays the WebView renderer (page finished, link clicked).
 */
@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest
{
  private static final String CLICK = "adclick://clicks.example/clicks?key=main";

  private AdServer server;
  private Application app;
  private final List<String> events = new ArrayList<>();

  @Before
  public void setUp() throws Exception
  {
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    server = AdServer.start();
    System.setProperty("nornera.adserver.url", server.baseUrl());
    app = RuntimeEnvironment.getApplication();
    NorneRaOptions options = NorneRaOptions.newInstance(app);
    options.setAdsKey("example-ads-key");
    NorneRa.init(app, options);
    installApp("org.example.browser", "http", "https");
  }

  @After
  public void tearDown()
  {
    System.clearProperty("nornera.adserver.url");
    server.stop();
  }

  @Test
  public void tapOnABannerOpensItsLandingPageAndCountsTheClickAndTheReturn() throws Exception
  {
    AdWebView web = renderBanner();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(Collections.singletonList("ad=1"), awaitHits("viewability", 1));

    tap(web, CLICK);
    Intent adActivity = shadowOf(app).getNextStartedActivity();
    assertEquals(AdActivity.class.getName(), adActivity.getComponent().getClassName());
    ActivityController<AdActivity> click = Robolectric.buildActivity(AdActivity.class, adActivity).setup();

    Intent landing = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, landing.getAction());
    assertEquals(server.baseUrl() + "/landing?ad=1", landing.getDataString());
    assertEquals(Collections.singletonList("ad=1"), awaitHits("click", 1));
    assertEquals("[ready, left]", events.toString());

    // Five seconds on the landing page, then back in the app.
    click.pause().stop();
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    click.restart().resume();
    List<String> back = awaitHits("back_to_application", 1);
    assertEquals(1, back.size());
    assertTrue(back.get(0), back.get(0).matches("ad=1&duration=50\\d\\d"));
    assertTrue(click.get().isFinishing());
  }

  @Test
  public void tapBeforeTheImpressionAndLinksWithoutATapAreIgnored() throws Exception
  {
    AdWebView web = renderBanner();
    tap(web, CLICK);
    assertNull(shadowOf(app).getNextStartedActivity());

    // Viewable now, but the last tap is more than two seconds old.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, CLICK);
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals("[ready]", events.toString());
  }

  @Test
  public void deeplinkOpensItsAppAndFallsBackToTheUrlWhenNoAppTakesIt() throws Exception
  {
    DisplayAdvertisement ad = ad("\"deeplink_urls\": {\"main\": \"example://product/7\"}");
    ClickTarget target = ClickTarget.fromAdvertisement(ad, "main");

    Intent intent = AdActivity.newIntent(app, AdClickFragment.newLauncher(ad, target).createParams());
    Robolectric.buildActivity(AdActivity.class, intent).setup();
    assertEquals(server.baseUrl() + "/landing?ad=7", shadowOf(app).getNextStartedActivity().getDataString());

    installApp("org.example.shop", "example");
    Robolectric.buildActivity(AdActivity.class, intent).setup();
    assertEquals("example://product/7", shadowOf(app).getNextStartedActivity().getDataString());
    assertEquals(Arrays.asList("ad=7", "ad=7"), awaitHits("click", 2));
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
    shadowOf(page).getWebViewClient().onPageStarted(page, landing, null);
    shadowOf(page).getWebViewClient().onPageFinished(page, landing);
    assertEquals(Collections.singletonList("ad=7"), awaitHits("page_view", 1));

    assertTrue(shadowOf(browser).clickMenuItem(R.id.ilm_action_share));
    assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    assertTrue(shadowOf(browser).clickMenuItem(android.R.id.home));
    assertTrue(browser.isFinishing());
  }

  /**
   * Loads a banner into a visible activity and plays the renderer's page-finished callback; its
   * impression is not registered yet.
   */
  private AdWebView renderBanner() throws Exception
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
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    adView.loadAd();

    AdWebView web = null;
    long end = System.currentTimeMillis() + 10000;
    while (web == null && System.currentTimeMillis() < end)
    {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
      View child = adView.getChildCount() > 1 ? adView.getChildAt(0) : null;
      web = child instanceof AdWebView ? (AdWebView) child : null;
    }
    assertNotNull(web);
    shadowOf((WebView) web).getWebViewClient().onPageFinished(web, "file:///android_asset/adsdk/");
    ShadowLooper.idleMainLooper();
    return web;
  }

  /**
   * A finger on the ad, and the link it lands on.
   */
  private static void tap(AdWebView web, String url)
  {
    long now = SystemClock.uptimeMillis();
    web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    ShadowLooper.idleMainLooper();
  }

  /**
   * An ad of the stand-in's shape with id 7 and the given extra members.
   */
  private DisplayAdvertisement ad(String members) throws Exception
  {
    String track = server.baseUrl() + "/track/";
    return new DisplayAdvertisement(new JSONObject("{\"click_url\": \"" + track + "click?ad=7\","
        + "\"page_view_urls\": [\"" + track + "page_view?ad=7\"], \"use_external_browser\": false,"
        + "\"click_destination_urls\": {\"main\": \"" + server.baseUrl() + "/landing?ad=7\"},"
        + "\"size\": {\"width\": 320, \"height\": 50}, \"markup\": \"<p>ad</p>\"" + (members.isEmpty() ? "" : ",")
        + members + "}"), "banner");
  }

  /**
   * An app on the device that views links of the given schemes.
   */
  private void installApp(String packageName, String... schemes)
  {
    ComponentName component = new ComponentName(packageName, packageName + ".ViewActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    for (String scheme : schemes)
    {
      filter.addDataScheme(scheme);
    }
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
  }

  /**
   * The hits of one kind once there are count of them, or after 10 s.
   */
  private List<String> awaitHits(String kind, int count) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10000;
    while (server.hits(kind).size() < count && System.currentTimeMillis() < end)
    {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    return server.hits(kind);
  }
}
