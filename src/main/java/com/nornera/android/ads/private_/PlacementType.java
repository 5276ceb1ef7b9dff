/*
 * Ad placement kinds, each printed by toString as its lowercase name, such as "inline".
 */
package com.nornera.android.ads.private_;

public enum PlacementType {
  INLINE("inline"),
  INTERSTITIAL("interstitial");

  private String value;

  private PlacementType(String placementType) {
    this.value = placementType;
  }

  @Override public String toString() {
    return value;
  }
}
