/*
 * Lists the supported ad formats, each pairing a server value string with a width and height in
 * dp. Native formats use -1, and SMART_BANNER uses MATCH_PARENT width and WRAP_CONTENT height. The
 * static lookups map a size pair, a value string or an integer attribute code to a constant, and
 * return null when nothing matches. getSize and the px getters scale through the density from the
 * ConnectivityChecker each constant stored when it was built. The switch methods sort constants
 * into native, banner and interstitial groups.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.Dimensions;
import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.util.ConnectivityChecker;

import org.json.JSONObject;

/**
 * Represents every valid ad type.
 */
@ApiAccess
public enum AdType {

  /**
   * -1 equals LayoutParams.MATCH_PARENT, so getSize fills both sides of the native types from the
   * screen.
   */
  NATIVE_LARGE("native_large_list", -1, -1),

  NATIVE_SMALL("native_small_list", -1, -1),

  @Deprecated NATIVE_OFFER("native_offer_list", -1, -1),

  DISPLAY_BANNER_SMALL("display_small", 320, 50),

  DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),

  DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),

  DISPLAY_BANNER_LARGE("display_large", 320, 100),

  DISPLAY_BANNER_TABLET("display_tablet", 728, 90),

  DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),

  DISPLAY_FULLSCREEN("display_full_screen", 320, 480),

  DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),

  DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),

  DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),

  DISPLAY_TILE("display_tile", 240, 240),

  /**
   * MATCH_PARENT is -1 and WRAP_CONTENT is -2. getSize resolves only -1, so this height stays -2.
   */
  SMART_BANNER("smart_banner", LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

  private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15F;

  private String value;

  private int width;

  private int height;

  private ConnectivityChecker screenHelper;

  /**
   * Runs once per constant during enum class initialisation, so AdsServices must be able to supply
   * a checker by then. Each constant keeps the checker returned at that moment.
   */
  AdType(String value, int width, int height) {
    this.value = value;
    this.width = width;
    this.height = height;
    this.screenHelper = AdsServices.getConnectivityChecker();
  }

  /**
   * Reads nothing from the JSON and always returns null.
   */
  @Deprecated
  @Nullable
  public static AdType fromJSON(JSONObject jsonObject) throws ParseFailure {
    return null;
  }

  /**
   * Returns dp dimensions and passes through unchanged any side that is not -1. For example,
   * DISPLAY_TILE gives 240x240 and SMART_BANNER keeps a height of -2.
   */
  public Dimensions getSize(Context context) {
    Point size = new Point();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getSize(size);

    float wHeight = height;
    float wWidth = width;

    // A dimension of MATCH_PARENT is derived from the screen size.
    if (wWidth == LayoutParams.MATCH_PARENT) {
      // Screen pixels are divided by density, e.g. 720 px at density 2.0 gives 360.
      wWidth = size.x / screenHelper.getDensity();
    }

    // Only the native types reach this branch, because SMART_BANNER's height is WRAP_CONTENT, not
    // MATCH_PARENT.
    if (wHeight == LayoutParams.MATCH_PARENT) {
      wHeight = size.y / screenHelper.getDensity();
    }

    return new Dimensions(wWidth, wHeight);
  }

  /**
   * Multiplies dp by density and truncates toward zero. For example, 320 dp at density 1.5 gives
   * 480, and 50 dp at 2.75 gives 137. A -1 side gives a negative result, such as -2 at density
   * 2.0.
   */
  public int getWidthPx(Context context) {
    return (int) (width * screenHelper.getDensity());
  }

  public int getHeightPx(Context context) {
    return (int) (height * screenHelper.getDensity());
  }

  public int getWidthDp() {
    return width;
  }

  public int getHeightDp() {
    return height;
  }

  /**
   * Scans in declaration order and returns the first match, so (-1, -1) yields NATIVE_LARGE even
   * though three native types share that size.
   */
  public static AdType getBySize(int width, int height) {
    for (AdType type : AdType.values()) {
      if (type.equals(width, height)) {
        return type;
      }
    }

    return null;
  }

  /**
   * The call resolves to the private String overload because the argument is typed String.
   * Matching is exact and case-sensitive, and a null or unknown value gives null.
   */
  public static AdType getByValue(String value) {
    for (AdType type : AdType.values()) {
      if (type.equals(value)) {
        return type;
      }
    }

    return null;
  }

  /**
   * 0 maps to the smart banner, the 100s to native, the 200s to banners and the 300s to
   * full-screen types. Any other code gives null.
   */
  public static AdType getByAttr(int attr) {
    switch (attr) {
      case 0:
        return SMART_BANNER;
      case 100:
        return NATIVE_SMALL;
      case 101:
        return NATIVE_LARGE;
      case 102:
        return NATIVE_OFFER;
      case 200:
        return DISPLAY_BANNER_SMALL;
      case 201:
        return DISPLAY_BANNER_SMALL_LANDSCAPE;
      case 202:
        return DISPLAY_BANNER_LARGE;
      case 203:
        return DISPLAY_BANNER_FULL_IAB;
      case 204:
        return DISPLAY_BANNER_MEDIUM_RECTANGLE;
      case 205:
        return DISPLAY_BANNER_TABLET;
      case 206:
        return DISPLAY_TILE;
      case 300:
        return DISPLAY_FULLSCREEN;
      case 301:
        return DISPLAY_FULLSCREEN_LANDSCAPE;
      case 302:
        return DISPLAY_FULLSCREEN_TABLET;
      case 303:
        return DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
    }
    return null;
  }

  /**
   * Ignores its argument and returns a new JSONObject.
   */
  @Deprecated
  public JSONObject parseToJSON(JSONObject jsonObject) throws ParseFailure {
    return new JSONObject();
  }

  public String getValue() {
    return value;
  }

  /**
   * Always returns null, whatever the context.
   */
  @Deprecated
  public AdType getFunctionalAdType(Context context) {
    return null;
  }

  /**
   * Every current constant falls into one of the three cases, so the default branch is reached by
   * none of them.
   */
  @Nullable
  public String getAdUnitType() {
    switch (this) {
      case NATIVE_LARGE:
      case NATIVE_SMALL:
      case NATIVE_OFFER:
        return "native";

      case DISPLAY_BANNER_FULL_IAB:
      case DISPLAY_BANNER_LARGE:
      case DISPLAY_BANNER_MEDIUM_RECTANGLE:
      case DISPLAY_BANNER_SMALL:
      case DISPLAY_BANNER_SMALL_LANDSCAPE:
      case DISPLAY_BANNER_TABLET:
      case DISPLAY_TILE:
      case SMART_BANNER:
        return "banner";

      case DISPLAY_FULLSCREEN:
      case DISPLAY_FULLSCREEN_LANDSCAPE:
      case DISPLAY_FULLSCREEN_TABLET:
      case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
        return "interstitial";

      default:
        return null;
    }
  }

  @Deprecated
  public static AdType getFullscreenType(Context context, int rotation) {
    return null;
  }

  /**
   * All twelve non-native constants are listed, so for the current set this is the exact
   * complement of isNative.
   */
  public boolean isDisplay() {
    switch (this) {
      case DISPLAY_BANNER_FULL_IAB:
      case DISPLAY_BANNER_LARGE:
      case DISPLAY_BANNER_MEDIUM_RECTANGLE:
      case DISPLAY_BANNER_SMALL:
      case DISPLAY_BANNER_SMALL_LANDSCAPE:
      case DISPLAY_BANNER_TABLET:
      case DISPLAY_TILE:
      case SMART_BANNER:
      case DISPLAY_FULLSCREEN:
      case DISPLAY_FULLSCREEN_LANDSCAPE:
      case DISPLAY_FULLSCREEN_TABLET:
      case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
        return true;

      default:
        return false;
    }
  }

  public boolean isNative() {
    switch (this) {
      case NATIVE_LARGE:
      case NATIVE_OFFER:
      case NATIVE_SMALL:
        return true;

      default:
        return false;
    }
  }

  /**
   * True for the same four constants that getAdUnitType reports as interstitial.
   */
  public boolean isFullScreen() {
    switch (this) {
      case DISPLAY_FULLSCREEN:
      case DISPLAY_FULLSCREEN_LANDSCAPE:
      case DISPLAY_FULLSCREEN_TABLET:
      case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
        return true;

      default:
        return false;
    }
  }

  /**
   * These private overloads serve the lookups. They do not override Object.equals, which stays
   * identity-based for enums.
   */
  private boolean equals(int width, int height) {
    return this.getWidthDp() == width && this.getHeightDp() == height;
  }

  private boolean equals(String value) {
    return this.getValue().equals(value);
  }

  /**
   * Appends the dp size, for example display_small_320x50 or smart_banner_-1x-2. Use getValue, not
   * this, for the bare server string.
   */
  @Override
  public String toString() {
    return value + "_" + getWidthDp() + "x" + getHeightDp();
  }
}
