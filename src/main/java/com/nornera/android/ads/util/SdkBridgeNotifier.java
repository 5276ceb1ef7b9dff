/*
 * Tells the JavaScript in an ad web view that a native call has finished, by evaluating the script
 * "window.sdkBridge.nativeCallComplete();" in that view.
 */
package com.nornera.android.ads.util;

import android.support.annotation.NonNull;

import com.nornera.android.ads.views.NorneRaWebView;

public class SdkBridgeNotifier
{

  public static void notifyNativeCallComplete(@NonNull NorneRaWebView adView)
  {
    final String sdkInterfaceName = "window.sdkBridge";
    final String functionName = "nativeCallComplete";

    final String script = String.format(
        "%s.%s();",
        sdkInterfaceName,
        functionName);

    // The boolean returned by the view is discarded here.
    evaluateScript(adView, script);
  }

  private static boolean evaluateScript(@NonNull NorneRaWebView adView, @NonNull String script)
  {
    return adView.evaluateScript(script);
  }

}
