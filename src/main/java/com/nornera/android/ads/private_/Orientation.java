/*
 * Orientations an ad can request, each tied to an integer code: 1 for portrait, 0 for landscape,
 * -1 for none. fromString and fromDegrees map names and codes back to constants and give null for
 * anything else.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;

public enum Orientation {
  PORTRAIT(1),
  LANDSCAPE(0),
  NONE(-1);

  private final int degrees;

  Orientation(int degrees) {
    this.degrees = degrees;
  }

  @Nullable public static Orientation fromString(String string) {
    // Names are case-sensitive, and a null string throws from the switch.
    switch (string) {
      case "portrait":
        return PORTRAIT;
      case "landscape":
        return LANDSCAPE;
      case "none":
        return NONE;
    }
    return null;
  }

  public static Orientation fromDegrees(int degrees) {
    switch (degrees) {
      case 1:
        return PORTRAIT;
      case 0:
        return LANDSCAPE;
      case -1:
        return NONE;
    }
    return null;
  }

  public int getDegrees() {
    return degrees;
  }
}
