package com.nornera.android.ads.private_;

/**
 * MRAID states sent to the creative, whose toString gives the lowercase name the MRAID bridge
 * expects.
 */
public enum MraidState {
  DEFAULT("default"),
  EXPANDED("expanded"),
  RESIZED("resized"),
  HIDDEN("hidden");

  private String value;

  private MraidState(String state) {
    this.value = state;
  }

  @Override public String toString() {
    return value;
  }
}
