package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.core.AdStateHolderImpl;
import com.nornera.android.ads.core.UrlLoader;
import com.nornera.android.ads.util.AdUtils;
import com.nornera.android.ads.util.AdUtilsImpl;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.DataSource;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.common.private_.ProfileManager;
import com.nornera.android.common.private_.ProfileProvider;
import com.nornera.android.common.private_.SdkSettings;
import com.nornera.android.core.private_.BackgroundExecutor;
import com.nornera.android.core.private_.ClockProvider;
import com.nornera.android.core.private_.Configuration;
import com.nornera.android.core.private_.KeyValueStore;

/**
 * Builds every service once in the constructor; the getters only return those instances.
 */
public class AdEnvironmentImpl implements AdEnvironment {

  private Configuration config;
  private AdSession eventTracker;
  private AdStateHolder adCache;
  private AdRequestClient adManager;
  private DataSource dataSource;
  private final AdUtils adUtils;

  public AdEnvironmentImpl(Context context, InLocoOptions options, Configuration config) {
    this.config = config;

    final ErrorNotifier errorNotifier = CommonServices.getErrorNotifier();
    final ProfileManager profileManager = CommonServices.getProfileManager();
    // The return value is unused; only the call itself is made.
    CommonServices.getEnvironment();
    final KeyValueStore store = CommonServices.getStore();
    final ClockProvider clockProvider = CommonServices.getClockProvider();
    final BackgroundExecutor backgroundExecutor = CommonServices.getBackgroundExecutor();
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
    this.adUtils = new AdUtilsImpl(context);
  }

  @Override public Configuration getConfig() {
    return config;
  }

  @Override public DataSource getDataSource() {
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

  @Override public AdUtils getAdUtils() {
    return adUtils;
  }
}
