/*
 * Facts about this device that the ads code asks for: the id an app lists to mark a development
 * device, and whether installed apps can handle an intent or a URL (and whether only browsers do).
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Device
{

  /**
   * A web URL no app other than a browser claims; what resolves it is a browser.
   */
  private static final String GENERIC_WEB_URL = "http://www.example.com/";

  /**
   * Returns this device's id for development devices: the lowercase hex MD5 of ANDROID_ID, the
   * value an app passes to setDevelopmentDevices.
   *
   * @return the id, or null when the device has no ANDROID_ID
   */
  public static String getDevelopmentDeviceId(Context c)
  {
    String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

    if(androidId == null || androidId.length() == 0)
    {
      return null;
    }

    try
    {
      byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"));
      StringBuilder hex = new StringBuilder();

      for(byte b : digest)
      {
        hex.append(String.format(Locale.US, "%02x", b & 0xff));
      }

      return hex.toString();
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * @return true if at least one activity can handle the intent
   */
  public static boolean canHandleIntent(Context c, Intent intent)
  {
    return !c.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
  }

  /**
   * @return true if at least one activity can view the URL; false for a null or unparseable URL
   */
  public static boolean canHandleIntentForUri(Context c, String url)
  {
    Intent intent = createViewIntent(url);

    return intent != null && canHandleIntent(c, intent);
  }

  /**
   * Tells whether the URL would open only in browsers: every activity that can view it also views
   * a generic web URL. False when some other app (a store, a video app) claims the URL, or when
   * nothing can view it.
   */
  public static boolean canHandleIntentForUriOnlyOnBrowserApp(Context c, String url)
  {
    Intent intent = createViewIntent(url);

    if(intent == null)
    {
      return false;
    }

    PackageManager packageManager = c.getPackageManager();
    List<ResolveInfo> handlers = packageManager.queryIntentActivities(intent, 0);

    if(handlers.isEmpty())
    {
      return false;
    }

    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GENERIC_WEB_URL));
    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);

    Set<String> browsers = new HashSet<>();

    for(ResolveInfo info : packageManager.queryIntentActivities(browserIntent, 0))
    {
      browsers.add(info.activityInfo.packageName);
    }

    for(ResolveInfo info : handlers)
    {
      if(!browsers.contains(info.activityInfo.packageName))
      {
        return false;
      }
    }

    return true;
  }

  private static Intent createViewIntent(String url)
  {
    if(url == null)
    {
      return null;
    }

    Uri uri = Uri.parse(url);

    if(uri.getScheme() == null)
    {
      return null;
    }

    return new Intent(Intent.ACTION_VIEW, uri);
  }
}
