package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.AdCloseableContainer;

/**
 * Plain in-memory holder; both fields may be null, and nothing synchronizes access to them.
 */
public class AdStateHolderImpl implements AdStateHolder
{
  private FullscreenAd fullscreenAd;
  private AdCloseableContainer advertisement;

  @Override
  public void startLoading(AdLoader loader)
  {
    // Starting delegates to the loader's own execute.
    loader.execute();
  }

  @Nullable
  @Override
  public FullscreenAd getFullscreenAd()
  {
    return fullscreenAd;
  }

  @Override
  public void setFullscreenAd(@Nullable FullscreenAd fullscreenAd)
  {
    this.fullscreenAd = fullscreenAd;
  }

  @Override
  public AdCloseableContainer getAdvertisement()
  {
    return advertisement;
  }

  @Override
  public void setAdvertisement(@Nullable AdCloseableContainer advertisement)
  {
    this.advertisement = advertisement;
  }
}
