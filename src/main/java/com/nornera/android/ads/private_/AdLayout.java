/*
 * Keeps four screen measurements, namely the screen size and the screen, default and max
 * rectangles, each paired with a version run through the DimensionConverter. Every setter stores
 * the raw value and then converts it into its adjusted partner. The two stay in step as long as
 * callers change them only through the setters, because the getters hand out the live mutable
 * objects, not copies. copy() rebuilds a layout by replaying the setters, and equals and hashCode
 * cover the context and all eight values.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.nornera.android.core.private_.Dimensions;
import com.nornera.android.core.util.DimensionConverter;

public class AdLayout {

  @NonNull private final Context context;

  @NonNull private final Dimensions screenSize;
  @NonNull private final Dimensions adjustedScreenSize;
  @NonNull private final Rect screenRect;
  @NonNull private final Rect adjustedScreenRect;
  @NonNull private final Rect defaultRect;
  @NonNull private final Rect adjustedDefaultRect;
  @NonNull private final Rect maxRect;
  @NonNull private final Rect adjustedMaxRect;
  private final DimensionConverter converter;

  public AdLayout(@NonNull Context context, DimensionConverter converter) {
    // Holding the application context keeps an activity from being retained, and lets layouts
    // built from different activities of one app compare equal.
    this.context = context.getApplicationContext();
    this.converter = converter;

    // The targets are allocated once and filled in place by the setters, so references taken from
    // the getters stay valid and see later updates.
    this.screenSize = new Dimensions();
    this.adjustedScreenSize = new Dimensions();
    this.screenRect = new Rect();
    this.adjustedScreenRect = new Rect();
    this.defaultRect = new Rect();
    this.adjustedDefaultRect = new Rect();
    this.maxRect = new Rect();
    this.adjustedMaxRect = new Rect();
  }

  /**
   * adjustedScreenSize is derived from the screen size, not set on its own.
   */
  public void setSize(int width, int height) {
    screenSize.set(width, height);
    converter.convert(screenSize, adjustedScreenSize);
  }

  @NonNull public Dimensions getScreenSize() {
    return screenSize;
  }

  @NonNull public Dimensions getAdjustedScreenSize() {
    return adjustedScreenSize;
  }

  public void setScreenRect(Rect rect) {
    // Rect.set copies the coordinates, so later changes to the caller's rect do not reach this
    // layout.
    screenRect.set(rect);
    converter.convert(rect, adjustedScreenRect);
  }

  @NonNull public Rect getScreenRect() {
    return screenRect;
  }

  @NonNull public Rect getAdjustedScreenRect() {
    return adjustedScreenRect;
  }

  public void setDefaultRect(Rect rect) {
    defaultRect.set(rect);
    converter.convert(rect, adjustedDefaultRect);
  }

  @NonNull Rect getDefaultRect() {
    return defaultRect;
  }

  @NonNull public Rect getAdjustedDefaultRect() {
    return adjustedDefaultRect;
  }

  public void setMaxRect(Rect rect) {
    maxRect.set(rect);
    converter.convert(rect, adjustedMaxRect);
  }

  @NonNull Rect getMaxRect() {
    return maxRect;
  }

  @NonNull public Rect getAdjustedMaxRect() {
    return adjustedMaxRect;
  }

  /**
   * The copy shares the context and converter but gets its own Dimensions and Rect objects. Its
   * adjusted values are recomputed by the converter rather than copied.
   */
  public AdLayout copy() {
    AdLayout adLayout = new AdLayout(context, converter);
    adLayout.setSize((int) getScreenSize().width, (int) getScreenSize().height);
    adLayout.setScreenRect(getScreenRect());
    adLayout.setMaxRect(getMaxRect());
    adLayout.setDefaultRect(getDefaultRect());
    return adLayout;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AdLayout adLayout = (AdLayout) o;

    // The adjusted values are compared as well as the raw ones, while the converter itself is not
    // compared.
    if (!context.equals(adLayout.context)) return false;
    if (!screenSize.equals(adLayout.screenSize)) return false;
    if (!adjustedScreenSize.equals(adLayout.adjustedScreenSize)) return false;
    if (!screenRect.equals(adLayout.screenRect)) return false;
    if (!adjustedScreenRect.equals(adLayout.adjustedScreenRect)) return false;
    if (!defaultRect.equals(adLayout.defaultRect)) return false;
    if (!adjustedDefaultRect.equals(adLayout.adjustedDefaultRect)) return false;
    if (!maxRect.equals(adLayout.maxRect)) return false;
    return adjustedMaxRect.equals(adLayout.adjustedMaxRect);
  }

  @Override public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal layouts get equal hashes.
    int result = context.hashCode();
    result = 31 * result + screenSize.hashCode();
    result = 31 * result + adjustedScreenSize.hashCode();
    result = 31 * result + screenRect.hashCode();
    result = 31 * result + adjustedScreenRect.hashCode();
    result = 31 * result + defaultRect.hashCode();
    result = 31 * result + adjustedDefaultRect.hashCode();
    result = 31 * result + maxRect.hashCode();
    result = 31 * result + adjustedMaxRect.hashCode();
    return result;
  }
}
