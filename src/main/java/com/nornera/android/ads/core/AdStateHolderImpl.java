/*
 * Holds the current fullscreen ad and closeable container in plain fields, and starts loaders by
 * calling execute on them. Both fields start null, and the setters accept null to clear them.
 */
package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.AdCloseableContainer;

public class AdStateHolderImpl implements AdStateHolder
{
  private FullscreenAd fullscreenAd;
  private AdCloseableContainer closeableContainer;

  @Override
  public void startLoading(AdLoader loader)
  {
    // Starting is delegated to execute from the loader's base class, rather than calling load
    // directly.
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
  public AdCloseableContainer getCloseableContainer()
  {
    return closeableContainer;
  }

  @Override
  public void setCloseableContainer(@Nullable AdCloseableContainer closeableContainer)
  {
    this.closeableContainer = closeableContainer;
  }
}
