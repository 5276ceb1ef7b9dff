/*
 * Checks used across the SDK: the Android version, the calling thread, argument values, and the
 * app's setup (its app id, its manifest and the libraries the SDK loads). The value checks throw
 * unchecked exceptions that name the value; the boolean forms only answer.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.nornera.android.core.private_.AccessToken;
import com.nornera.android.core.private_.AuthenticationId;
import com.nornera.android.core.private_.SdkVersionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

public class Validator
{

  private static final int MIN_SDK_VERSION = 14;

  /**
   * The permissions the SDK's own calls need: HTTP requests and the connectivity checks.
   */
  private static final String[] REQUIRED_PERMISSIONS = {
      "android.permission.INTERNET",
      "android.permission.ACCESS_NETWORK_STATE"
  };

  //// API level

  /**
   * @return true if the device runs API 14 or above
   */
  public static boolean isValidSDKVersion()
  {
    return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
  }

  /**
   * @throws SdkVersionException when the device runs below API 14
   */
  public static void sdkVersion() throws SdkVersionException
  {
    if(!isValidSDKVersion())
    {
      throw new SdkVersionException("Android SDK version below " + MIN_SDK_VERSION);
    }
  }

  public static boolean isAboveOrEqualsAndroid16()
  {
    return Build.VERSION.SDK_INT >= 16;
  }

  public static boolean isAboveOrEqualsToAndroid19()
  {
    return Build.VERSION.SDK_INT >= 19;
  }

  public static boolean isAboveOrEqualsToAndroid22()
  {
    return Build.VERSION.SDK_INT >= 22;
  }

  public static boolean isAboveOrEqualsAndroid28()
  {
    return Build.VERSION.SDK_INT >= 28;
  }

  public static boolean isBelowAndroid23()
  {
    return Build.VERSION.SDK_INT < 23;
  }

  //// Threads

  /**
   * @return true when called on the main thread
   */
  public static boolean isMainThread()
  {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * @param operation what is being done, for the message
   * @throws IllegalStateException when not called on the main thread
   */
  public static void mainThread(String operation)
  {
    if(!isMainThread())
    {
      throw new IllegalStateException(operation + " must be called on the main thread");
    }
  }

  //// Values

  /**
   * @return true if the string is null or has no characters
   */
  public static boolean isNullOrEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  /**
   * @return true if the collection is null or has no elements
   */
  public static boolean isNullOrEmpty(Collection<?> c)
  {
    return c == null || c.isEmpty();
  }

  /**
   * @throws NullPointerException when the value is null
   */
  public static void notNull(Object value, String name)
  {
    if(value == null)
    {
      throw new NullPointerException(name + " must not be null");
    }
  }

  /**
   * @throws NullPointerException when the value is null
   * @throws IllegalArgumentException when the value is empty
   */
  public static void notNullNorEmpty(String value, String name)
  {
    notNull(value, name);
    notEmpty(value, name);
  }

  /**
   * @throws IllegalArgumentException when the value is empty
   */
  public static void notEmpty(String value, String name)
  {
    if(value.length() == 0)
    {
      throw new IllegalArgumentException(name + " must not be empty");
    }
  }

  /**
   * @return true if the URL parses and has a scheme and a host
   */
  public static boolean isValidUrl(String url)
  {
    if(url == null)
    {
      return false;
    }

    try
    {
      URL parsed = new URL(url);

      return !isNullOrEmpty(parsed.getProtocol()) && !isNullOrEmpty(parsed.getHost());
    }
    catch(MalformedURLException e)
    {
      return false;
    }
  }

  /**
   * @throws IllegalArgumentException when the URL is not valid (see isValidUrl)
   */
  public static void isValidUrl(String url, String name)
  {
    if(!isValidUrl(url))
    {
      throw new IllegalArgumentException(name + " is not a valid url");
    }
  }

  /**
   * @return true if the URL is valid and its scheme is http or https
   */
  public static boolean isValidHttpUrl(String url)
  {
    if(!isValidUrl(url))
    {
      return false;
    }

    String scheme = url.substring(0, url.indexOf(':'));

    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  //// Registration, manifest, environment

  /**
   * Tells whether the app is registered: it has been given a non-empty app id.
   */
  public static boolean clientId(AuthenticationId id)
  {
    return id != null && !isNullOrEmpty(id.getUid());
  }

  /**
   * @throws IllegalArgumentException when the token carries no value
   */
  public static void tokenAccess(AccessToken token)
  {
    if(isNullOrEmpty(token.getValue()))
    {
      throw new IllegalArgumentException("Access token must not be empty");
    }
  }

  /**
   * @throws IllegalStateException when the activity is not declared in the app's manifest
   */
  public static void isActivityRegistered(Context c, Class<? extends Activity> activity)
  {
    try
    {
      c.getPackageManager().getActivityInfo(new ComponentName(c, activity), 0);
    }
    catch(PackageManager.NameNotFoundException e)
    {
      throw new IllegalStateException(activity.getName() + " is not declared in AndroidManifest.xml");
    }
  }

  /**
   * Checks that the app's manifest grants the permissions the SDK needs (INTERNET and
   * ACCESS_NETWORK_STATE).
   *
   * @throws IllegalStateException naming the first missing permission
   */
  public static void manifest(Context c)
  {
    PackageManager packageManager = c.getPackageManager();

    for(String permission : REQUIRED_PERMISSIONS)
    {
      if(packageManager.checkPermission(permission, c.getPackageName()) != PackageManager.PERMISSION_GRANTED)
      {
        throw new IllegalStateException(permission + " is not declared in AndroidManifest.xml");
      }
    }
  }

  /**
   * @return true if the support libraries the SDK loads at runtime are present (the LruCache of
   * the image cache and the FileProvider of the picture provider)
   */
  public static boolean hasLibraryDependencies()
  {
    return ClassUtils.isClassAvailable("android.support.v4.util.LruCache")
        && ClassUtils.isClassAvailable("android.support.v4.content.FileProvider");
  }
}
