/*
 * Resolves where an ad click should lead. resolve looks for a query key in the target id; without
 * one, the target id itself becomes the URL. With a key, the advertisement supplies that key's
 * destination and deeplink, or its first destination and deeplink when the key has no URL.
 * Instances are serializable, immutable apart from the click key, and compare by URL and deeplink
 * only.
 */
package com.nornera.android.ads.core;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;

public final class ClickTarget implements Serializable
{

  private static final String TAG = LogTags.forClass(ClickTarget.class);

  private final String url;
  private final String deeplink;
  private final String queryKey;

  private String clickKey;

  @VisibleForTesting
  protected ClickTarget(String url, String deeplink, String queryKey)
  {
    this.url = url;
    this.deeplink = deeplink;
    this.queryKey = queryKey;
  }

  public static ClickTarget resolve(Advertisement advertisement, String targetId)
  {
    String queryKey = extractQueryKey(targetId);

    if (queryKey == null)
    {
      return new ClickTarget(targetId, null, null);
    }

    return fromAdvertisement(advertisement, queryKey);
  }

  public static ClickTarget fromAdvertisement(Advertisement advertisement, String queryKey)
  {
    if (advertisement.getClickDestinationUrl(queryKey) != null)
    {
      return new ClickTarget(advertisement.getClickDestinationUrl(queryKey),
          advertisement.getDeeplinkUrl(queryKey), queryKey);
    }

    // In this fallback the query key is kept, even though the URL and deeplink come from the first
    // destination.
    return new ClickTarget(advertisement.getFirstClickDestinationUrl(), advertisement.getFirstDeeplinkUrl(), queryKey);
  }

  @Nullable
  private static String extractQueryKey(String targetId)
  {
    try
    {
      // Only target ids containing the click-tracking marker are parsed. A null or empty id, a
      // missing key parameter, or a parse exception all give null.
      if (!Validator.isNullOrEmpty(targetId) && targetId.contains("adclick://clicks.example/clicks"))
      {
        return Uri.parse(targetId).getQueryParameter("key");
      }
    }
    catch (Exception e)
    {
      // Unparsable target: no query key
    }
    return null;
  }

  @Nullable
  public String getUrl()
  {
    return url;
  }

  @Nullable
  public String getDeeplink()
  {
    return deeplink;
  }

  @Nullable
  public String getQueryKey()
  {
    return queryKey;
  }

  public String getClickKey()
  {
    return clickKey;
  }

  public void setClickKey(String clickKey)
  {
    this.clickKey = clickKey;
  }

  /**
   * The query key and click key are left out, so two targets with the same URL and deeplink are
   * equal. hashCode uses the same two fields to stay consistent.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ClickTarget that = (ClickTarget) o;

    if (deeplink != null ? !deeplink.equals(that.deeplink) : that.deeplink != null) return false;
    if (url != null ? !url.equals(that.url) : that.url != null) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = url != null ? url.hashCode() : 0;
    result = 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "{url: " + url + ", deeplink: " + deeplink + "}";
  }
}
