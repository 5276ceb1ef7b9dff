/*
 * Builds AdManager instances for native ads by wrapping the view binder in a NativeBinderBuilder.
 * The shorter overloads pass null for an omitted listener or viewability tracker. The AdManager
 * constructor replaces a null tracker with a new one, and a null listener means no callbacks until
 * one is set.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeBinderBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class AdManagerFactory {

  public static AdManager createNativeAdManager(NativeViewBinder viewBinder, AdType adType, AdManagerListener adManagerListener, ViewabilityTracker viewabilityTracker){
    // This builder becomes the manager's content provider, which it asks for a presenter whenever
    // the current one cannot handle an ad's content type.
    NativeBinderBuilder builder = new NativeBinderBuilder().setViewBinder(viewBinder);

    return new AdManager(builder, adType, viewabilityTracker, adManagerListener);
  }

  public static AdManager createNativeAdManager(NativeViewBinder viewBinder, AdType adType, AdManagerListener adManagerListener){
    return createNativeAdManager(viewBinder, adType, adManagerListener, null);
  }

  public static AdManager createNativeAdManager(NativeViewBinder viewBinder, AdType adType, ViewabilityTracker viewabilityTracker){
    return createNativeAdManager(viewBinder, adType, null, viewabilityTracker);
  }

  public static AdManager createNativeAdManager(NativeViewBinder viewBinder, AdType adType){
    return createNativeAdManager(viewBinder, adType, null, null);
  }
}
