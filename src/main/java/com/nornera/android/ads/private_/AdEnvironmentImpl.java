/*
 * Wires the ad components together once, in the constructor, from the shared services held by
 * CommonServices, and hands them out through plain getters. The event tracker, request client and
 * configuration controller are all built around the same EventTracker instance. No method replaces
 * a field after construction, so every caller of one instance gets the same component objects.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.core.AdStateHolderImpl;
import com.nornera.android.ads.core.UrlLoader;
import com.nornera.android.ads.util.ImageCache;
import com.nornera.android.ads.util.MemoryImageCache;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.Trackable;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.common.private_.ProfileManager;
import com.nornera.android.common.private_.ProfileProvider;
import com.nornera.android.common.private_.SdkSettings;
import com.nornera.android.core.private_.ClockProvider;
import com.nornera.android.core.private_.CoreConfig;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestStore;

public class AdEnvironmentImpl implements AdEnvironment {

  private CoreConfig config;
  private AdSession configController;
  private AdStateHolder adStateHolder;
  private AdRequestClient adRequestClient;
  private Trackable adEventTracker;
  private final ImageCache imageCache;

  public AdEnvironmentImpl(Context context, NorneRaOptions options, CoreConfig config) {
    this.config = config;

    final ErrorNotifier errorNotifier = CommonServices.getErrorNotifier();
    final ProfileManager profileManager = CommonServices.getProfileManager();
    CommonServices.getEnvironment();
    final RequestStore store = CommonServices.getStore();
    final ClockProvider clockProvider = CommonServices.getClockProvider();
    final RequestExecutor backgroundExecutor = CommonServices.getBackgroundExecutor();
    final ProfileProvider profileProvider = CommonServices.getProfileProvider();
    final EventTracker eventTracker = CommonServices.getEventTracker();
    final SdkSettings settings = CommonServices.getSettings();

    // Ad events go through an AdEventTracker that pairs the shared EventTracker with an
    // EventFormatter built from the profile manager and clock provider.
    this.adEventTracker = new AdEventTracker(eventTracker,
        new EventFormatter(profileManager, clockProvider));

    this.adStateHolder = new AdStateHolderImpl();
    // The request client is a UrlLoader assembled by its builder from the context and the shared
    // store, error notifier, profile manager, background executor, event tracker and settings.
    this.adRequestClient = new UrlLoader.Builder().setContext(context)
        .setStore(store)
        .setErrorNotifier(errorNotifier)
        .setProfileManager(profileManager)
        .setExecutor(backgroundExecutor)
        .setEventTracker(eventTracker)
        .setSettings(settings)
        .build();

    // The profile is read once, here, and passed to the controller together with the shared event
    // tracker.
    this.configController = new AdConfigurationController(profileProvider.getProfile(), eventTracker);
    // The image cache is kept in memory and bound to the given context.
    this.imageCache = new MemoryImageCache(context);
  }

  @Override public CoreConfig getConfig() {
    return config;
  }

  @Override public Trackable getAdEventTracker() {
    return adEventTracker;
  }

  @Override public AdSession getConfigController() {
    return configController;
  }

  @Override public AdStateHolder getAdStateHolder() {
    return adStateHolder;
  }

  @Override public AdRequestClient getAdRequestClient() {
    return adRequestClient;
  }

  @Override public ImageCache getImageCache() {
    return imageCache;
  }
}
