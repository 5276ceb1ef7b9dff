/*
 * Orientation settings read from a parameter map. Absent keys keep the defaults, which allow
 * orientation change and force NONE.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import java.util.Map;

public class OrientationProperties {
  public boolean allowOrientationChange = true;
  public Orientation forceOrientation = DEFAULT_ORIENTATION;

  private static final Orientation DEFAULT_ORIENTATION = Orientation.NONE;

  @NonNull public static OrientationProperties fromMap(final Map<String, Object> params) {
    OrientationProperties orientationProperties = new OrientationProperties();
    if (params.containsKey("allowOrientationChange")) {
      // parseBoolean gives true only for "true", in any letter case, so any other string or null
      // turns changes off. A non-String value throws ClassCastException.
      orientationProperties.allowOrientationChange =
          Boolean.parseBoolean((String) params.get("allowOrientationChange"));
    }
    if (params.containsKey("forceOrientation")) {
      // An unrecognized name sets forceOrientation to null rather than NONE. A null value throws
      // from the switch in fromString.
      orientationProperties.forceOrientation =
          Orientation.fromString((String) params.get("forceOrientation"));
    }
    return orientationProperties;
  }

  @Override public String toString() {
    return "[allowOrientationChange: "
        + allowOrientationChange
        + ", forceOrientation: "
        + forceOrientation
        + "]";
  }
}
