/*
 * Works out which MRAID features the device offers by probing calendar support, the handlers for
 * dial and SMS intents, and hardware acceleration. getSupportedFeatures returns one shared static
 * map instance on every call that has a context to work from. Callers therefore see each other's
 * updates to it.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.FlagUtils;

import java.util.HashMap;

/**
 * Static helpers that report which MRAID features the device supports.
 */
public final class AdSupport {
  /**
   * Filled on the first successful call and never cleared; only INLINE_VIDEO, which depends on the
   * activity and view passed, is worked out again on each call.
   */
  private static HashMap<MraidFeature, Boolean> cachedFeatures;

  public static boolean isCalendarSupported(Context context) {
    return CalendarSupport.isCalendarSupported(context);
  }

  /**
   * Walks from the view up through its View parents. If any of them is not hardware accelerated
   * the result is false. Once the top of the chain is reached, the answer comes from the window's
   * FLAG_HARDWARE_ACCELERATED flag.
   */
  public static boolean isHardwareAccelerated(Activity activity, View view) {
    if (activity == null || view == null) {
      return false;
    }
    View decorView = view;
    while (decorView.isHardwareAccelerated()) {
      if (!(decorView.getParent() instanceof View)) {
        return activity.getWindow() != null
            && FlagUtils.hasFlag(activity.getWindow().getAttributes().flags,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      }
      decorView = (View) decorView.getParent();
    }
    return false;
  }

  /**
   * Asks Device.canHandleIntent whether anything can take a dial intent with an empty tel: number.
   */
  private static boolean canHandleTel(Context context) {
    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
    dialIntent.setData(Uri.parse("tel:"));
    return Device.canHandleIntent(context, dialIntent);
  }

  /**
   * Same check as for dialing, using a VIEW intent with an empty sms: address.
   */
  private static boolean canHandleSms(Context context) {
    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
    smsIntent.setData(Uri.parse("sms:"));
    return Device.canHandleIntent(context, smsIntent);
  }

  public static HashMap<MraidFeature, Boolean> getSupportedFeatures(Activity activity,
      WebView webView) {
    if (cachedFeatures == null) {
      // With neither argument there is no context to probe, so null is returned and nothing is
      // cached. A later call can still fill the map.
      if (activity == null && webView == null) {
        return null;
      }

      // The activity is preferred as the context. The WebView's context is used only when the
      // activity is null.
      Context context = activity != null ? activity : webView.getContext();

      cachedFeatures = new HashMap<>(MraidFeature.values().length);
      cachedFeatures.put(MraidFeature.CALENDAR, isCalendarSupported(context));
      cachedFeatures.put(MraidFeature.TEL, canHandleTel(context));
      cachedFeatures.put(MraidFeature.SMS, canHandleSms(context));
    }
    // A null activity or view records false here, overwriting any earlier true in the shared map.
    cachedFeatures.put(MraidFeature.INLINE_VIDEO, isHardwareAccelerated(activity, webView));

    return cachedFeatures;
  }
}
