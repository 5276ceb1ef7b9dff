package com.nornera.android.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The interstitial job (J5) against the stand-in ad server: load, ready, show in the activity its
 * content type asks for, opened and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest
{
  private AdServer server;
  private Application app;
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

  @Before
  public void setUp() throws Exception
  {
    server = AdServer.start();
    System.setProperty("nornera.adserver.url", server.baseUrl());
    app = RuntimeEnvironment.getApplication();
    NorneRaOptions options = NorneRaOptions.newInstance(app);
    options.setAdsKey("example-ads-key");
    NorneRa.init(app, options);
  }

  @After
  public void tearDown()
  {
    System.clearProperty("nornera.adserver.url");
    server.stop();
  }

  @Test
  public void displayInterstitialIsReadyOpensInAdActivityAndCloses() throws Exception
  {
    InterstitialAd ad = newAd();
    ad.loadAd(new AdRequest().setAdUnitId("interstitial_unit"));
    awaitEvents(0);
    // The renderer's part: the ad page finished loading in the WebView.
    WebView webView = find(ad.fullscreenAdManager.getAdView(), WebView.class);
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
    awaitEvents(1);
    assertEquals(Collections.singletonList("ready"), events);
    assertTrue(ad.isLoaded());
    assertEquals("interstitial", new JSONObject(server.requests().get(0)).getString("ad_unit_type"));

    ad.show();
    Activity activity = startShownActivity(AdActivity.class);
    awaitEvents(2);
    assertEquals("opened", events.get(1));

    find(activity.getWindow().getDecorView(), ImageButton.class).performClick();
    awaitEvents(3);
    assertEquals(Arrays.asList("ready", "opened", "closed"), events);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void videoInterstitialOpensInVideoAdActivityAndClosesWhenTheVideoEnds() throws Exception
  {
    InterstitialAd ad = newAd();
    ad.loadAd(new AdRequest().setAdUnitId("video_unit"));
    awaitEvents(1);
    ad.show();
    awaitStartedActivity();
    Intent intent = shadowOf(app).peekNextStartedActivity();
    assertEquals(R.style.Theme_NorneRa_Video_Fullscreen, intent.getIntExtra(AdActivity.EXTRA_PARAM_THEME_RES_ID, 0));
    Activity activity = startShownActivity(VideoAdActivity.class);
    awaitEvents(2);

    // The player's part: the video plays to its end.
    shadowOf(find(activity.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
    awaitEvents(3);
    assertEquals(Arrays.asList("ready", "opened", "closed"), events);
    assertTrue(activity.isFinishing());
    assertEquals(Collections.singletonList("ad=1"), server.hits("video_completed"));
  }

  @Test
  public void showBeforeReadyOrAfterShowingIsRefused() throws Exception
  {
    InterstitialAd unfilled = newAd();
    unfilled.show();
    awaitEvents(0);
    unfilled.loadAd(new AdRequest().setAdUnitId("no_fill"));
    awaitEvents(1);
    unfilled.show();
    awaitEvents(2);
    assertEquals(Arrays.asList("error " + AdError.INVALID_REQUEST, "error " + AdError.NO_FILL,
        "error " + AdError.INVALID_REQUEST), events);
    assertNull(shadowOf(app).peekNextStartedActivity());

    events.clear();
    InterstitialAd ad = newAd();
    ad.loadAd(new AdRequest().setAdUnitId("video_unit"));
    awaitEvents(0);
    ad.show();
    // show() starts the activity and then marks the ad finished, on a background thread.
    await(() -> !ad.isLoaded());
    assertFalse(ad.isLoaded());
    ad.show();
    awaitEvents(1);
    assertEquals(Arrays.asList("ready", "error " + AdError.INVALID_REQUEST), events);
    shadowOf(app).getNextStartedActivity();
    assertNull(shadowOf(app).peekNextStartedActivity());
  }

  private InterstitialAd newAd()
  {
    InterstitialAd ad = new InterstitialAd(app);
    ad.setInterstitialAdListener(new InterstitialAdListener()
    {
      @Override
      public void onAdReady(InterstitialAd interstitialAd)
      {
        events.add("ready");
      }

      @Override
      public void onAdError(InterstitialAd interstitialAd, AdError adError)
      {
        events.add("error " + adError);
      }

      @Override
      public void onAdOpened(InterstitialAd interstitialAd)
      {
        events.add("opened");
      }

      @Override
      public void onAdClosed(InterstitialAd interstitialAd)
      {
        events.add("closed");
      }
    });
    return ad;
  }

  /**
   * Builds the activity show() started: Robolectric does not create a started activity itself.
   */
  private Activity startShownActivity(Class<? extends Activity> expected) throws InterruptedException
  {
    awaitStartedActivity();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(expected, intent).setup().get();
  }

  private void awaitStartedActivity() throws InterruptedException
  {
    await(() -> shadowOf(app).peekNextStartedActivity() != null);
  }

  /**
   * Waits until more than count events arrived.
   */
  private void awaitEvents(int count) throws InterruptedException
  {
    await(() -> events.size() > count);
  }

  /**
   * Runs the main looper until the condition holds, for up to 10 s.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
    {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
  }

  private static <T extends View> T find(View view, Class<T> type)
  {
    if (type.isInstance(view))
    {
      return type.cast(view);
    }
    if (view instanceof ViewGroup)
    {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }
}
