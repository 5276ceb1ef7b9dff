/*
 * Gives access to the shared ad components on top of the ComponentProvider contract:
 * configuration, event tracker, session controller, ad state holder, request client and image
 * cache.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.util.ImageCache;
import com.nornera.android.common.private_.Trackable;
import com.nornera.android.core.private_.ComponentProvider;
import com.nornera.android.core.private_.CoreConfig;

public interface AdEnvironment extends ComponentProvider {
  CoreConfig getConfig();

  Trackable getAdEventTracker();

  AdSession getConfigController();

  AdStateHolder getAdStateHolder();

  AdRequestClient getAdRequestClient();

  ImageCache getImageCache();
}
