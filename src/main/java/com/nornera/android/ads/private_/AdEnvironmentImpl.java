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

/**
 * Builds every service once in the constructor; the getters only return those instances.
 */
public class AdEnvironmentImpl implements AdEnvironment {

  private CoreConfig config;
  private AdSession eventTracker;
  private AdStateHolder adCache;
  private AdRequestClient adManager;
  private Trackable dataSource;
  private final ImageCache adUtils;

  public AdEnvironmentImpl(Context context, NorneRaOptions options, CoreConfig config) {
    this.config = config;

    final ErrorNotifier errorNotifier = CommonServices.getErrorNotifier();
    final ProfileManager profileManager = CommonServices.getProfileManager();
    // The return value is unused; only the call itself is made.
    CommonServices.getEnvironment();
    final RequestStore store = CommonServices.getStore();
    final ClockProvider clockProvider = CommonServices.getClockProvider();
    final RequestExecutor backgroundExecutor = CommonServices.getBackgroundExecutor();
    final ProfileProvider profileProvider = CommonServices.getProfileProvider();
    final EventTracker eventTracker = CommonServices.getEventTracker();
    final SdkSettings settings = CommonServices.getSettings();

    this.dataSource = new AdEventTracker(eventTracker,
        new EventFormatter(profileManager, clockProvider));

    this.adCache = new AdStateHolderImpl();
    this.adManager = new UrlLoader.Builder().setContext(context)
        .setStore(store)
        .setErrorNotifier(errorNotifier)
        .setProfileManager(profileManager)
        .setExecutor(backgroundExecutor)
        .setEventTracker(eventTracker)
        .setSettings(settings)
        .build();

    // The profile is read once at construction, so later profile changes are not passed to this
    // controller.
    this.eventTracker = new AdConfigurationController(profileProvider.getProfile(), eventTracker);
    this.adUtils = new MemoryImageCache(context);
  }

  @Override public CoreConfig getConfig() {
    return config;
  }

  @Override public Trackable getDataSource() {
    return dataSource;
  }

  @Override public AdSession getEventTracker() {
    return eventTracker;
  }

  @Override public AdStateHolder getAdCache() {
    return adCache;
  }

  @Override public AdRequestClient getAdManager() {
    return adManager;
  }

  @Override public ImageCache getAdUtils() {
    return adUtils;
  }
}
