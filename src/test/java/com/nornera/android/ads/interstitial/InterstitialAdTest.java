/*
 * Runs InterstitialAd through load, ready, show, opened and closed against the AdServerRule
 * server, recording every listener callback as a string. newAd attaches a listener that appends
 * 'ready', 'opened', 'closed' or 'error <AdError>' to events. awaitEvents waits on the main looper
 * until the list reaches a count, so each step's assertions read events only after that event
 * arrived. The tests play the renderer, the player and the user by calling the web view client,
 * the video completion listener and the close button themselves. startedActivity builds the
 * activity that show() launched.
 */
package com.nornera.android.ads.interstitial;

import static com.nornera.android.ads.TestSupport.await;
import static com.nornera.android.ads.TestSupport.find;
import static com.nornera.android.ads.TestSupport.loadedWebView;
import static com.nornera.android.ads.TestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdServerRule;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The interstitial job (J5) against the stand-in ad server: load, ready, show in the activity its
 * content type asks for, opened and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest
{
  @Rule
  public final AdServerRule server = new AdServerRule();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * A synchronized list, since the test reads events while listener callbacks append to it.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

  @Test
  public void displayInterstitialIsReadyOpensInAdActivityAndCloses() throws Exception
  {
    InterstitialAd ad = newAd();
    ad.loadAd(new AdRequest().setAdUnitId("interstitial_unit"));
    // The renderer's part: the ad page finished loading in the WebView.
    await(() -> loadedWebView(ad.fullscreenAdManager.getAdView()) != null);
    WebView webView = loadedWebView(ad.fullscreenAdManager.getAdView());
    // Finishing the page must be followed by exactly one event, 'ready', checked below.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
    awaitEvents(1);
    assertEquals(Collections.singletonList("ready"), events);
    assertTrue(ad.isLoaded());
    // The first request body must name the unit type interstitial.
    assertEquals("interstitial", new JSONObject(server.requests().get(0)).getString("ad_unit_type"));

    ad.show();
    // show() only requests AdActivity; startedActivity builds it up to resumed, after which
    // 'opened' is expected.
    Activity activity = startedActivity(AdActivity.class).get();
    awaitEvents(2);
    assertEquals("opened", events.get(1));

    // The first ImageButton in the decor view is clicked as the close control; that must give
    // 'closed' and finish the activity.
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
    await(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent intent = shadowOf(app).peekNextStartedActivity();
    // The video content type selects the fullscreen video theme through this extra; peek leaves
    // the intent in place for startedActivity to consume.
    assertEquals(R.style.Theme_NorneRa_Video_Fullscreen, intent.getIntExtra(AdActivity.EXTRA_PARAM_THEME_RES_ID, 0));
    Activity activity = startedActivity(VideoAdActivity.class).get();
    awaitEvents(2);

    // The player's part: the video plays to its end.
    shadowOf(find(activity.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
    awaitEvents(3);
    assertEquals(Arrays.asList("ready", "opened", "closed"), events);
    assertTrue(activity.isFinishing());
    // The video's end must also report video_completed to the server once, with the ad's query.
    assertEquals(Collections.singletonList("ad=1"), server.awaitHits("video_completed", 1));
  }

  @Test
  public void showBeforeReadyOrAfterShowingIsRefused() throws Exception
  {
    InterstitialAd unfilled = newAd();
    // show() before any load must fail with INVALID_REQUEST and start nothing.
    unfilled.show();
    awaitEvents(1);
    // A no_fill load then reports NO_FILL, and show() on the unfilled ad is again INVALID_REQUEST.
    unfilled.loadAd(new AdRequest().setAdUnitId("no_fill"));
    awaitEvents(2);
    unfilled.show();
    awaitEvents(3);
    assertEquals(Arrays.asList("error " + AdError.INVALID_REQUEST, "error " + AdError.NO_FILL,
        "error " + AdError.INVALID_REQUEST), events);
    // None of the three show() calls above started an activity.
    assertNull(shadowOf(app).peekNextStartedActivity());

    events.clear();
    InterstitialAd ad = newAd();
    ad.loadAd(new AdRequest().setAdUnitId("video_unit"));
    awaitEvents(1);
    ad.show();
    // show() starts the activity and then marks the ad finished, on a background thread.
    await(() -> !ad.isLoaded());
    assertFalse(ad.isLoaded());
    // A second show() on an ad already shown must be refused with INVALID_REQUEST instead of
    // starting another activity.
    ad.show();
    awaitEvents(2);
    assertEquals(Arrays.asList("ready", "error " + AdError.INVALID_REQUEST), events);
    // Consumes the one activity the first show() started, so the null check proves the second
    // show() started none.
    shadowOf(app).getNextStartedActivity();
    assertNull(shadowOf(app).peekNextStartedActivity());
  }

  @Test
  public void aLoadThatBringsNoAdEndsInNoFillAndTheSameAdLoadsAgain() throws Exception
  {
    InterstitialAd ad = newAd();
    // HTTP 200 with an ad unit config and no ad
    ad.loadAd(new AdRequest().setAdUnitId("config_only"));
    awaitEvents(1);
    // The same InterstitialAd must load again after NO_FILL and become ready, giving exactly the
    // two events below.
    ad.loadAd(new AdRequest().setAdUnitId("video_unit"));
    awaitEvents(2);
    assertEquals(Arrays.asList("error " + AdError.NO_FILL, "ready"), events);
    assertTrue(ad.isLoaded());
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
   * Waits until count events arrived, for up to 20 s.
   */
  private void awaitEvents(int count)
  {
    // Waits only for the count; on timeout it returns quietly and the next assertion fails
    // instead.
    await(() -> events.size() >= count);
  }
}
