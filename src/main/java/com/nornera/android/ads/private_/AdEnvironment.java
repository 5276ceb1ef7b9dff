package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.util.AdUtils;
import com.nornera.android.common.private_.DataSource;
import com.nornera.android.core.private_.ComponentProvider;
import com.nornera.android.core.private_.Configuration;

/**
 * Single access point for the ad subsystem's shared services.
 */
public interface AdEnvironment extends ComponentProvider {
  Configuration getConfig();

  DataSource getDataSource();

  AdSession getEventTracker();

  AdStateHolder getAdCache();

  AdRequestClient getAdManager();

  AdUtils getAdUtils();
}
