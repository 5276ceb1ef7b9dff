/*
 * Drives a rewarded video from load to close against the test ad server and checks listener
 * events, tracking hits and the reward hit. Listener callbacks append to one list, so tests wait
 * on its size and then compare the exact order. Playback is simulated by seeking the VideoView
 * with playTo and firing its completion listener by hand, and tracking hits are then read back
 * from the server by kind. A separate test calls VideoTracker directly to check that each call
 * substitutes its own macro value into the URL.
 */
package com.nornera.android.ads.rewarded;

import static com.nornera.android.ads.TestSupport.await;
import static com.nornera.android.ads.TestSupport.playTo;
import static com.nornera.android.ads.TestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdServerRule;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.ads.video.VideoTracker;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rewarded video job (J6) against the stand-in ad server: the test plays the media player's
 * part through ShadowVideoView (position via seekTo, completion via its listener) while the SDK's
 * progress monitor polls it on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest
{
  @Rule
  public final AdServerRule server = new AdServerRule();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Each test gets a fresh list, since JUnit makes a new instance per test; await polls its size
   * while the listener callbacks append to it.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

  @Test
  public void videoPlayedToItsEndIsTrackedAndEarnsTheReward() throws Exception
  {
    Activity activity = loadAndShow();
    VideoView video = (VideoView) activity.findViewById(R.id.videoview);
    // Seeking forward in 1 s steps up to 15 s gives the progress monitor each position to poll, so
    // the started, quartile and progress hits can fire on the way.
    for (int position = 1000; position <= 15000; position += 1000)
    {
      playTo(video, position);
    }
    // With no real media player, completion is fired by hand; it leads to the completed hit, the
    // reward and the close.
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    // More than three events means closed has arrived after ready, opened and rewarded.
    await(() -> events.size() > 3);

    // The reward is reported before closed, with item and amount as given by the ad server's
    // response.
    assertEquals(Arrays.asList("ready", "opened", "rewarded coins 10", "closed"), events);
    assertTrue(activity.isFinishing());
    for (String kind : new String[] {"video_started", "video_first_quartile", "video_midpoint",
        "video_third_quartile", "video_completed", "video_progress"})
    {
      // awaitHits waits until the given number of hits has arrived; each kind is hit once,
      // carrying the ad's own query.
      assertEquals(kind, Collections.singletonList("ad=1"), server.awaitHits(kind, 1));
    }
    // The reward hit carries the item and amount as query parameters after the ad id.
    assertEquals(Collections.singletonList("ad=1&item=coins&amount=10"), server.awaitHits("reward", 1));
  }

  @Test
  public void skipIsOfferedOnlyAfterTheSkipTimeAndEarnsNoReward() throws Exception
  {
    Activity activity = loadAndShow();
    VideoView video = (VideoView) activity.findViewById(R.id.videoview);
    View skip = activity.findViewById(R.id.ilm_video_countdown_button);
    TextView secondsLeft = (TextView) activity.findViewById(R.id.ilm_countdown_button_progressbar_textview);
    ProgressBar countdown = (ProgressBar) activity.findViewById(R.id.ilm_cowntdown_button_progressbar);

    // Before the skip time (5 s) neither the skip button nor back closes the ad.
    playTo(video, 3000);
    assertFalse(skip.isEnabled());
    // At 3000 ms of a 5000 ms skip time, 2 s remain; the bar counts milliseconds, so its max is
    // the skip time itself.
    assertEquals("2", secondsLeft.getText().toString());
    assertEquals(3000, countdown.getProgress());
    assertEquals(5000, countdown.getMax());
    // Back is ignored before the skip time, so the activity keeps running.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());

    playTo(video, 5000);
    // At exactly 5000 ms the button is enabled, so the threshold is inclusive.
    assertTrue(skip.isEnabled());
    skip.performClick();
    await(() -> events.size() > 2);
    // Runs whatever closing queued on the main looper before the state checks below.
    ShadowLooper.idleMainLooper();

    assertEquals(Arrays.asList("ready", "opened", "closed"), events);
    assertTrue(activity.isFinishing());
    // A skip ends the ad with no completed hit and no reward, matching the absence of a rewarded
    // event above.
    assertTrue(server.hits("video_completed").isEmpty());
    assertTrue(server.hits("reward").isEmpty());
  }

  @Test
  public void eachTimeSpentHitCarriesItsOwnValue() throws Exception
  {
    // The [time_spent_viewing] macro is filled from the params map on each call, so the stored URL
    // template must survive unchanged between calls.
    String url = server.baseUrl() + "/track/video_time_spent_viewing?ad=1&seconds=[time_spent_viewing]";
    VideoAd ad = new VideoAd(new JSONObject().put("video_tracking_urls", new JSONObject()
        .put("video_time_spent_viewing_urls", new JSONArray().put(url))), "rewarded");
    VideoTracker.trackEventWithParams(VideoEvent.TIME_SPENT_VIEWING, ad,
        Collections.<String, Object>singletonMap("time_spent_viewing", "3"));
    // Waiting for the first hit before the second fixes the order in which the server sees them,
    // so the list can be compared as 3 then 7.
    server.awaitHits("video_time_spent_viewing", 1);
    VideoTracker.trackEventWithParams(VideoEvent.TIME_SPENT_VIEWING, ad,
        Collections.<String, Object>singletonMap("time_spent_viewing", "7"));
    // A second hit with 7 shows the first substitution did not overwrite the template.
    assertEquals(Arrays.asList("ad=1&seconds=3", "ad=1&seconds=7"),
        server.awaitHits("video_time_spent_viewing", 2));
  }

  /**
   * Loads a rewarded ad, shows it and builds the VideoAdActivity show() started (Robolectric does
   * not create a started activity itself); the video starts playing as the activity resumes.
   */
  private Activity loadAndShow()
  {
    RewardedAd ad = new RewardedAd(app);
    ad.setRewardedAdListener(new RewardedAdListener()
    {
      @Override
      public void onAdReady(RewardedAd rewardedAd)
      {
        events.add("ready");
      }

      @Override
      public void onAdError(RewardedAd rewardedAd, AdError adError)
      {
        events.add("error " + adError);
      }

      @Override
      public void onAdOpened(RewardedAd rewardedAd)
      {
        events.add("opened");
      }

      @Override
      public void onAdClosed(RewardedAd rewardedAd)
      {
        events.add("closed");
      }

      @Override
      public void onRewarded(RewardedAd rewardedAd, Reward reward)
      {
        events.add("rewarded " + reward.getItem() + " " + reward.getAmount());
      }
    });
    // Ready is the first event, so a non-empty list means loading has finished.
    ad.loadAd("rewarded_unit");
    await(() -> !events.isEmpty());
    assertTrue(ad.isLoaded());
    ad.show();
    Activity activity = startedActivity(VideoAdActivity.class).get();
    // The second event, opened, arrives once the activity is up.
    await(() -> events.size() > 1);
    return activity;
  }
}
