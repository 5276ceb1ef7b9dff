package com.nornera.example;

import static com.nornera.android.ads.TestSupport.find;
import static com.nornera.android.ads.TestSupport.finishPage;
import static com.nornera.android.ads.TestSupport.installBrowser;
import static com.nornera.android.ads.TestSupport.loadedWebView;
import static com.nornera.android.ads.TestSupport.playTo;
import static com.nornera.android.ads.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.R;
import com.nornera.android.ads.TestSupport;
import com.nornera.android.ads.VideoAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Starts the example app under Robolectric, its Android host, with the stand-in ad server on a free
 * loopback port. Robolectric plays the device; this class plays the parts that a device does by
 * itself and Robolectric does not: the WebView renderer finishing a page, the media player playing
 * a video to its end, a browser that takes a click, the user's taps. ExampleActivity prints every
 * listener callback. Run it with the README's start command. The parts it shares with the SDK's
 * tests are in TestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp
{
  private AdServer server;

  private Application app;

  @Test
  public void run() throws Exception
  {
    server = AdServer.start();
    System.setProperty("nornera.adserver.url", server.baseUrl());
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    System.out.println("[example] stand-in ad server at " + server.baseUrl());
    app = RuntimeEnvironment.getApplication();
    installBrowser();
    // A device has been up for a while; Robolectric's clock starts near 0.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    try
    {
      ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
      showBanner(activity);
      showInterstitial(activity);
      earnReward(activity);
      fillNativeAd(activity);
      receiveNotificationAd(activity);
      activity.keepUserProfile();
      activity.print("tracking hits at the ad server: click " + server.hits("click").size()
          + ", impression " + server.hits("viewability").size() + ", video completed "
          + server.hits("video_completed").size() + ", reward " + server.hits("reward").size());
    }
    finally
    {
      server.stop();
    }
  }

  private void showBanner(ExampleActivity activity)
  {
    WebView webView = awaitWebView(activity.findViewById(R.id.example_banner));
    // The renderer's part: the ad page finished loading.
    finishPage(webView);
    await(() -> !server.hits("viewability").isEmpty());
    activity.print("banner impression reached the ad server");

    // The user's part: a tap on the banner's link, then back to the app after five seconds.
    tap(webView, "adclick://clicks.example/clicks?key=main");
    ActivityController<AdActivity> click = startNext(AdActivity.class);
    await(() -> !server.hits("click").isEmpty());
    activity.print("banner click reached the ad server");
    click.pause().stop();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    click.restart().resume();
    await(() -> !server.hits("back_to_application").isEmpty());
    activity.print("back in the app: " + server.hits("back_to_application").get(0));
  }

  private void showInterstitial(final ExampleActivity activity)
  {
    activity.loadInterstitial();
    await(() -> activity.interstitial.fullscreenAdManager.getAdView() != null);
    WebView webView = awaitWebView(activity.interstitial.fullscreenAdManager.getAdView());
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
    Activity adActivity = startNext(AdActivity.class).get();
    // The user's part: a tap on the close button.
    find(adActivity.getWindow().getDecorView(), ImageButton.class).performClick();
    idle();
  }

  private void earnReward(ExampleActivity activity)
  {
    activity.loadRewarded();
    Activity videoActivity = startNext(VideoAdActivity.class).get();
    // The media player's part: the video plays to its end.
    VideoView video = (VideoView) videoActivity.findViewById(R.id.videoview);
    for (int position = 1000; position <= 15000; position += 1000)
    {
      playTo(video, position);
    }
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    await(() -> !server.hits("reward").isEmpty());
    activity.print("reward reached the ad server: " + server.hits("reward").get(0));
  }

  private void fillNativeAd(ExampleActivity activity)
  {
    activity.loadNativeAd();
    await(() -> server.hits("image").size() >= 2 && activity.nativeAd.isLoaded());
    idle();
  }

  private void receiveNotificationAd(final ExampleActivity activity) throws Exception
  {
    activity.askForNotificationAd();
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    activity.print("notification shown: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    // The user's part: a tap on the notification opens the ad's destination.
    int clicks = server.hits("click").size();
    notification.contentIntent.send();
    startNext(AdActivity.class);
    await(() -> server.hits("click").size() > clicks);
    activity.print("notification ad click reached the ad server");
    activity.print("notification ad discarded: " + NorneRa.Notification.discardById(activity, activity.notificationAdId));
  }

  /**
   * Builds the activity the SDK started: Robolectric does not create a started activity itself.
   */
  private <T extends Activity> ActivityController<T> startNext(final Class<T> type)
  {
    final Intent[] started = new Intent[1];
    await(() -> {
      // Intents for other apps, such as the browser a click opened, are passed over.
      Intent intent = shadowOf(app).getNextStartedActivity();
      if (intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
      {
        started[0] = intent;
      }
      return started[0] != null;
    });
    return Robolectric.buildActivity(type, started[0]).setup();
  }

  private static WebView awaitWebView(final View adView)
  {
    await(() -> loadedWebView(adView) != null);
    return loadedWebView(adView);
  }

  private static void idle()
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
  }

  /**
   * Runs the main looper, its clock moving on with the wall clock, until the condition holds, for
   * up to 20 s.
   */
  private static void await(BooleanSupplier condition)
  {
    if (!TestSupport.awaitTicking(condition, Duration.ofMillis(10)))
    {
      throw new AssertionError("the example did not get there in 20 s");
    }
  }
}
