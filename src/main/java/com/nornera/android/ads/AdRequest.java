/*
 * Holds the settings of one ad request in a mutable object whose setters return the same instance,
 * so calls can be chained. Only the eight fields hold state. The user-profile, keyword, tag and
 * query methods store nothing: their getters return null or a new UserProfile. equals, hashCode
 * and toString all read the same eight fields, so two requests built with the same settings
 * compare equal and hash alike.
 */
package com.nornera.android.ads;

import android.support.annotation.Nullable;

import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.annotations.ApiAccess;

import java.util.Locale;
import java.util.Set;

@ApiAccess
public final class AdRequest {

  /**
   * These are the values mTaggedForChildren can hold. The setter only ever writes 1 or 0, so
   * UNSPECIFIED (-1) lasts only until setTaggedForChildren is first called.
   */
  public static final int TAGGED_CHILDREN_TRUE = 1;
  public static final int TAGGED_CHILDREN_FALSE = 0;
  public static final int TAGGED_CHILDREN_UNSPECIFIED = -1;

  /**
   * Every field starts at null, false or TAGGED_CHILDREN_UNSPECIFIED and changes only through its
   * own setter.
   */
  private String mRequestAgent;
  private Locale mLocale;
  private int mTaggedForChildren = TAGGED_CHILDREN_UNSPECIFIED;
  private String mTestHtml;
  private String mCreativeId;
  private String mAdUnitId;
  private boolean mNativeListConfigEnabled;
  private boolean mShouldFetchImages;

  /**
   * Each call builds a new UserProfile. Because setUserProfile keeps nothing, the result never
   * reflects an earlier set.
   */
  @Deprecated
  public UserProfile getUserProfile() {
    return new UserProfile();
  }

  @Deprecated
  public AdRequest setUserProfile(UserProfile userProfile) {
    return this;
  }

  public Locale getLocale() {
    return mLocale;
  }

  public AdRequest setLocale(Locale locale) {
    this.mLocale = locale;

    return this;
  }

  /**
   * The keyword, tag and query methods keep no state. Adders and setters return this unchanged,
   * and getters return null, so callers must handle null.
   */
  @Deprecated
  public AdRequest addKeyword(String keyword) {
    return this;
  }

  @Deprecated
  @Nullable
  public Set<String> getKeywords() {
    return null;
  }

  @Deprecated
  public AdRequest setKeywords(Set<String> keywords) {
    return this;
  }

  @Deprecated
  public AdRequest addTag(String tag) {
    return this;
  }

  @Deprecated
  @Nullable
  public Set<String> getTags() {
    return null;
  }

  @Deprecated
  public AdRequest setTags(Set<String> tags) {
    return this;
  }

  public String getRequestAgent() {
    return mRequestAgent;
  }

  public AdRequest setRequestAgent(String requestAgent) {
    this.mRequestAgent = requestAgent;

    return this;
  }

  @Deprecated
  public String getQuery() {
    return null;
  }

  @Deprecated
  public AdRequest setQuery(String query) {
    return this;
  }

  public String getCreativeId() {
    return mCreativeId;
  }

  public AdRequest setCreativeId(String crId) {
    this.mCreativeId = crId;

    return this;
  }

  public String getAdUnitId() {
    return mAdUnitId;
  }

  public AdRequest setAdUnitId(String adUnitId) {
    this.mAdUnitId = adUnitId;

    return this;
  }

  public boolean isNativeListConfigEnabled() {
    return mNativeListConfigEnabled;
  }

  public AdRequest setNativeListConfigEnabled(boolean enabled) {
    this.mNativeListConfigEnabled = enabled;

    return this;
  }

  public boolean shouldFetchImages() {
    return mShouldFetchImages;
  }

  public AdRequest setShouldFetchImages(boolean fetchImages) {
    this.mShouldFetchImages = fetchImages;

    return this;
  }

  public String getTestHtml() {
    return mTestHtml;
  }

  public AdRequest setTestHtml(String testHtml) {
    this.mTestHtml = testHtml;

    return this;
  }

  /**
   * Returns an int rather than a boolean so the unset state (-1) can be told apart from false (0).
   */
  public int getTaggedForChildren() {
    return mTaggedForChildren;
  }

  /**
   * true maps to TAGGED_CHILDREN_TRUE (1) and false to TAGGED_CHILDREN_FALSE (0). No setter leads
   * back to -1.
   */
  public AdRequest setTaggedForChildren(boolean taggedForChildren) {
    this.mTaggedForChildren = taggedForChildren ? 1 : 0;

    return this;
  }

  /**
   * Primitive fields are checked first, then each reference field with a null-safe test in which
   * null equals only null. Inputs that are not stored, such as keywords or tags, play no part.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AdRequest request = (AdRequest) o;

    if (mTaggedForChildren != request.mTaggedForChildren) {
      return false;
    }
    if (mNativeListConfigEnabled != request.mNativeListConfigEnabled) {
      return false;
    }
    if (mShouldFetchImages != request.mShouldFetchImages) {
      return false;
    }
    if (mRequestAgent != null
        ? !mRequestAgent.equals(request.mRequestAgent) : request.mRequestAgent != null) {
      return false;
    }
    if (mLocale != null ? !mLocale.equals(request.mLocale) : request.mLocale != null) {
      return false;
    }
    if (mTestHtml != null ? !mTestHtml.equals(request.mTestHtml) : request.mTestHtml != null) {
      return false;
    }
    if (mCreativeId != null
        ? !mCreativeId.equals(request.mCreativeId) : request.mCreativeId != null) {
      return false;
    }
    return mAdUnitId != null ? mAdUnitId.equals(request.mAdUnitId) : request.mAdUnitId == null;

  }

  /**
   * Folds the same eight fields as equals with the usual 31 multiplier, counting 0 for null and 1
   * or 0 for booleans. For a default request only the -1 tag contributes: it gives -1, then -31,
   * -961, -29791, -923521, and finally -28629151.
   */
  @Override
  public int hashCode() {
    int result = mRequestAgent != null ? mRequestAgent.hashCode() : 0;
    result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
    result = 31 * result + mTaggedForChildren;
    result = 31 * result + (mTestHtml != null ? mTestHtml.hashCode() : 0);
    result = 31 * result + (mCreativeId != null ? mCreativeId.hashCode() : 0);
    result = 31 * result + (mAdUnitId != null ? mAdUnitId.hashCode() : 0);
    result = 31 * result + (mNativeListConfigEnabled ? 1 : 0);
    result = 31 * result + (mShouldFetchImages ? 1 : 0);
    return result;
  }

  /**
   * Leaves out null strings, a null locale, false booleans and an unset tag, so a default request
   * prints as AdRequest{}.
   */
  @Override
  public String toString() {
    return "AdRequest{"
        + (mRequestAgent != null ? " mRequestAgent='" + mRequestAgent + '\'' : "")
        + (mLocale != null ? ", mLocale=" + mLocale : "")
        + (mTaggedForChildren != TAGGED_CHILDREN_UNSPECIFIED
        ? " mTaggedForChildren=" + mTaggedForChildren : "")
        + (mTestHtml != null ? " mTestHtml='" + mTestHtml + '\'' : "")
        + (mCreativeId != null ? " mCreativeId='" + mCreativeId + '\'' : "")
        + (mAdUnitId != null ? " mAdUnitId='" + mAdUnitId + '\'' : "")
        + (mNativeListConfigEnabled ? " mNativeListConfigEnabled=" + mNativeListConfigEnabled : "")
        + (mShouldFetchImages ? " mShouldFetchImages=" + mShouldFetchImages : "")
        + '}';
  }
}
