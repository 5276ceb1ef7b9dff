package com.nornera.android.ads.core;

import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.AdCloseableContainer;

/**
 * Holds the state of an {@link AdLoader}: the loaded fullscreen ad and closeable container.
 */
public interface AdStateHolder
{
  /**
   * Starts the given {@link AdLoader}.
   */
  void startLoading(AdLoader loader);

  /**
   * The ad shown fullscreen, if any.
   */
  FullscreenAd getFullscreenAd();

  /**
   * The closeable container for the ad view.
   */
  AdCloseableContainer getCloseableContainer();

  void setFullscreenAd(FullscreenAd fullscreenAd);

  void setCloseableContainer(AdCloseableContainer closeableContainer);
}
