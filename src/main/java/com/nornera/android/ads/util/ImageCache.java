/*
 * Contract for a bitmap cache keyed by URL, with a configurable size and clearing.
 */
package com.nornera.android.ads.util;

import android.graphics.Bitmap;

public interface ImageCache
{

  public Bitmap put(String url, Bitmap bitmap);

  public Bitmap get(String url);

  public void setCacheSizePercent(int percent);

  public void clear();

}
