/*
 * Starts the SDK and exercises each ad format from one screen. onCreate sets the options, starts
 * the SDK, grants privacy consent, then inflates the layout and attaches a listener to its banner.
 * The other load and request methods are package-private and are not called from onCreate. They
 * keep their ad objects in fields so a caller can reach them later. Every listener and the
 * broadcast receiver report through print, and the interstitial and rewarded ads are shown as soon
 * as they report ready.
 */
package com.nornera.example;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornera.android.ads.AdActions;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdManagerFactory;
import com.nornera.android.ads.AdManagerListener;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.R;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;
import com.nornera.android.profile.UserProfile;

import java.util.Calendar;

/**
 * The example app's one screen, written as an app uses the SDK: it starts the SDK, shows the banner
 * of its layout, loads an interstitial and a rewarded ad, fills a native ad into its own views, asks
 * for a notification ad and keeps a user profile, printing every listener callback.
 */
public class ExampleActivity extends Activity
{
  public static final String ADS_KEY = "example-ads-key";

  /**
   * Used both to create the channel and in the notification request, so the ad is posted on a
   * channel that exists.
   */
  public static final String CHANNEL_ID = "example_ads";

  /**
   * Replaced by each call to loadInterstitial; null until the first call.
   */
  InterstitialAd interstitial;

  RewardedAd rewarded;

  AdManager nativeAd;

  View nativeAdView;

  /**
   * Set when the ready broadcast arrives, so code outside the receiver can refer to the same
   * notification ad later.
   */
  String notificationAdId;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The options are filled in before NorneRa.init receives them.
    NorneRaOptions options = NorneRaOptions.getInstance(this);
    options.setAdsKey(ADS_KEY);
    options.setLogEnabled(true);
    options.setRequiresUserPrivacyConsent(true);
    NorneRa.init(this, options);
    // With consent required, this reports the waiting state before consent is granted on the next
    // line.
    print("SDK started; waiting for privacy consent: " + NorneRa.isWaitingUserPrivacyConsent(this));
    NorneRa.givePrivacyConsent(this, true);
    print("privacy consent given: " + NorneRa.hasGivenPrivacyConsent(this));

    // The layout must be set before findViewById; otherwise banner is null and setAdListener
    // throws a NullPointerException.
    setContentView(R.layout.example_activity);
    AdView banner = (AdView) findViewById(R.id.example_banner);
    banner.setAdListener(new AdViewListener()
    {
      @Override
      public void onAdViewReady(AdView adView)
      {
        print("banner: onAdViewReady");
      }

      @Override
      public void onAdError(AdView adView, AdError error)
      {
        print("banner: onAdError " + error);
      }

      @Override
      public void onAdLeftApplication(AdView adView)
      {
        print("banner: onAdLeftApplication");
      }
    });
  }

  void loadInterstitial()
  {
    interstitial = new InterstitialAd(this);
    interstitial.setInterstitialAdListener(new InterstitialAdListener()
    {
      @Override
      public void onAdReady(InterstitialAd ad)
      {
        print("interstitial: onAdReady");
        // Shows the ad the moment it has loaded, so onAdOpened follows without any user step.
        ad.show();
      }

      @Override
      public void onAdError(InterstitialAd ad, AdError error)
      {
        print("interstitial: onAdError " + error);
      }

      @Override
      public void onAdOpened(InterstitialAd ad)
      {
        print("interstitial: onAdOpened");
      }

      @Override
      public void onAdClosed(InterstitialAd ad)
      {
        print("interstitial: onAdClosed");
      }

      @Override
      public void onAdLeftApplication(InterstitialAd ad)
      {
        print("interstitial: onAdLeftApplication");
      }
    });
    // The interstitial takes its unit id through the request; the rewarded ad and the native
    // manager take it directly.
    interstitial.loadAd(new AdRequest().setAdUnitId("interstitial_unit"));
  }

  void loadRewarded()
  {
    rewarded = new RewardedAd(this);
    rewarded.setRewardedAdListener(new RewardedAdListener()
    {
      @Override
      public void onAdReady(RewardedAd ad)
      {
        print("rewarded: onAdReady");
        ad.show();
      }

      @Override
      public void onAdOpened(RewardedAd ad)
      {
        print("rewarded: onAdOpened");
      }

      @Override
      public void onRewarded(RewardedAd ad, Reward reward)
      {
        print("rewarded: onRewarded " + reward.getAmount() + " " + reward.getItem());
      }

      @Override
      public void onAdClosed(RewardedAd ad)
      {
        print("rewarded: onAdClosed");
      }

      @Override
      public void onAdError(RewardedAd ad, AdError error)
      {
        print("rewarded: onAdError " + error);
      }
    });
    rewarded.loadAd("rewarded_unit");
  }

  void loadNativeAd()
  {
    // Inflated without a parent, then added next to the log view inside the log view's parent. The
    // cast assumes that parent is a ViewGroup.
    nativeAdView = getLayoutInflater().inflate(R.layout.example_native_ad, null);
    ((android.view.ViewGroup) findViewById(R.id.example_log).getParent()).addView(nativeAdView);
    // The mapper names the views inside nativeAdView that receive the ad's title, description,
    // call to action, image and icon.
    NativeViewBinder binder = new NativeViewBinder.Builder().setContainer(nativeAdView)
        .setMapper(new NativeAdViewMapper.Builder().setTitleId(R.id.ilm_title)
            .setDescriptionId(R.id.ilm_description).setCallToActionId(R.id.ilm_call_to_action)
            .setImageId(R.id.ilm_image).setIconId(R.id.ilm_icon).build())
        .build();
    nativeAd = AdManagerFactory.createNativeAdManager(binder, AdType.NATIVE_LARGE, new AdManagerListener()
    {
      @Override
      public void onAdViewReady(AdManager adManager)
      {
        // Reads back the title view the binder filled, which shows that the mapping reached the
        // inflated layout.
        print("native: onAdViewReady, title \""
            + ((TextView) nativeAdView.findViewById(R.id.ilm_title)).getText() + "\"");
      }

      @Override
      public void onAdError(AdManager adManager, AdError error)
      {
        print("native: onAdError " + error);
      }
    });
    nativeAd.setAdUnitId("native_unit");
    // The request is empty because the unit id was set on the manager just before.
    nativeAd.loadAd(this, new AdRequest());
  }

  void askForNotificationAd()
  {
    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
        new NotificationChannel(CHANNEL_ID, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
    // Registered before the request is set below, so a ready broadcast sent right after the
    // request is not missed. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app or the
    // system.
    registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        notificationAdId = intent.getStringExtra(AdActions.NOTIFICATION_EXTRA_ID);
        print("notification ad ready: " + NorneRa.Notification.getById(context, notificationAdId).getTitle());
        NorneRa.Notification.showById(context, notificationAdId);
      }
    }, new IntentFilter(AdActions.ACTION_NOTIFICATION_READY), RECEIVER_NOT_EXPORTED);

    NotificationAdRequest request = new NotificationAdRequest();
    request.setAdUnitId("notification_unit");
    request.setChannelId(CHANNEL_ID);
    request.setNotificationIconResourceId(android.R.drawable.ic_dialog_info);
    // Notification ads are switched on and then given their request; the request carries the
    // channel created above and a platform icon.
    NorneRa.Notification.setEnabled(this, true);
    NorneRa.Notification.setAdRequest(this, request);
  }

  void keepUserProfile()
  {
    Calendar birthdate = Calendar.getInstance();
    // clear() resets every field, including time of day and milliseconds. The stored date
    // therefore holds only the year, month and day set next, at midnight in the default time zone.
    birthdate.clear();
    birthdate.set(1990, Calendar.JULY, 21);
    new UserProfile(UserProfile.Gender.FEMALE, birthdate.getTime()).save(this);
    // Reads the profile back from storage rather than reusing the object, so the print shows what
    // save persisted.
    UserProfile saved = UserProfile.getSavedProfile(this);
    print("user profile read back: " + saved.getGender() + ", born " + saved.getBirthdate());
  }

  void print(String line)
  {
    System.out.println("[example] " + line);
    TextView log = (TextView) findViewById(R.id.example_log);
    // Before setContentView the log view cannot be found. The two consent lines printed in
    // onCreate therefore go only to standard output.
    if (log != null)
    {
      log.append(line + "\n");
    }
  }
}
