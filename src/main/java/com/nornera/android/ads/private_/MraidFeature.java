/*
 * MRAID feature keys, each printed by toString as its MRAID name, for example "inlineVideo" for
 * INLINE_VIDEO.
 */
package com.nornera.android.ads.private_;

public enum MraidFeature {
  CALENDAR("calendar"),
  INLINE_VIDEO("inlineVideo"),
  SMS("sms"),
  STORE_PICTURE("storePicture"),
  TEL("tel");

  private String value;

  MraidFeature(String mraidFeature) {
    this.value = mraidFeature;
  }

  @Override public String toString() {
    return value;
  }
}
