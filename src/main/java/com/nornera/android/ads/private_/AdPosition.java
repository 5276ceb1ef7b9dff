/*
 * Maps ad position names to Android Gravity flags. fromString accepts seven lowercase hyphenated
 * names and returns null for anything else. fromStringOrDefault substitutes a fallback for that
 * null.
 */
package com.nornera.android.ads.private_;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

/**
 * Position of an ad, expressed as a {@link Gravity} value.
 *
 * @see Gravity
 */
public enum AdPosition {

  /**
   * LEFT and RIGHT are absolute, so these positions do not flip in right-to-left layouts. The
   * annotation only silences the lint warning about this.
   */
  @SuppressLint("RtlHardcoded") TOP_LEFT(Gravity.TOP | Gravity.LEFT),
  TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
  @SuppressLint("RtlHardcoded") TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
  CENTER(Gravity.CENTER),
  @SuppressLint("RtlHardcoded") BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
  BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
  @SuppressLint("RtlHardcoded") BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

  private final int gravity;

  AdPosition(int gravity) {
    this.gravity = gravity;
  }

  @NonNull public static AdPosition fromStringOrDefault(String position,
      AdPosition defaultPosition) {
    AdPosition parsedPosition = fromString(position);
    return parsedPosition == null ? defaultPosition : parsedPosition;
  }

  @Nullable public static AdPosition fromString(String position) {
    // Matching is exact and case-sensitive, so "Top-Left" gives null. A null position throws
    // NullPointerException from the String switch, including when called through
    // fromStringOrDefault.
    switch (position) {
      case "bottom-center":
        return BOTTOM_CENTER;
      case "bottom-left":
        return BOTTOM_LEFT;
      case "bottom-right":
        return BOTTOM_RIGHT;
      case "center":
        return CENTER;
      case "top-left":
        return TOP_LEFT;
      case "top-right":
        return TOP_RIGHT;
      case "top-center":
        return TOP_CENTER;
    }
    return null;
  }

  public int getGravity() {
    return gravity;
  }
}
