/*
 * Base type for ads received from the server, mapped to and from JSON. parseFromJSON reads each
 * optional key and leaves the matching field untouched when the key is missing, except for the
 * browser, overview and request-id settings, which fall back to defaults on every parse.
 * parseToJSON writes the fields back, omitting nulls, empty URL sets and default flag values, and
 * swallows any error, returning what it built so far. Subclasses supply the content type and
 * full-screen flag; equals requires the same concrete class and hashCode mixes in the content
 * type.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.Dimensions;
import com.nornera.android.core.private_.JsonMappable;
import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.util.JsonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Advertisement
        implements JsonMappable
{

  // Fields
  private String unitType;
  @VisibleForTesting
  public Dimensions adSize;
  private String campaignIdValue;
  private String creativeId;
  private String backToApplicationUrl;
  private HashMap<String, String> clickDestinationUrls;
  private HashMap<String, String> deeplinkUrls;
  private String clickUrl;
  private String viewabilityUrl;
  /**
   * Sets drop duplicate URLs found in the JSON arrays.
   */
  private Set<String> viewabilityUrls;
  private Set<String> pageViewUrls;
  private boolean responsive;
  private int orientation;

  private String adRequestId;
  /**
   * Set only through setTimestamp; never read from or written to JSON, yet part of equals and
   * hashCode.
   */
  private long timestamp;
  /**
   * True unless the JSON explicitly says otherwise.
   */
  private boolean useExternalBrowser;
  private boolean overviewMode;

  // Constructors
  public Advertisement()
  {
  }

  protected Advertisement(JSONObject json, String unitType) throws ParseFailure
  {
    // unitType comes from the caller, not from the JSON.
    this.unitType = unitType;
    parseFromJSON(json);
  }

  // Public Methods and Implementation
  public void parseFromJSON(JSONObject json) throws ParseFailure
  {
    // A key present with the wrong type raises JSONException, which becomes ParseFailure; fields
    // set before the bad key keep their new values.
    try
    {
      if (json.has("campaign_id"))
      {
        campaignIdValue = json.getString("campaign_id");
      }

      if (json.has("creative_id"))
      {
        creativeId = json.getString("creative_id");
      }

      if (json.has("size"))
      {
        adSize = new Dimensions(json.getJSONObject("size"));
      }

      if (json.has("responsive"))
      {
        responsive = json.getBoolean("responsive");
      }

      if (json.has("orientation"))
      {
        // Only 1 and 2 are kept; any other number, such as 3 or -1, becomes 0.
        switch (json.getInt("orientation"))
        {
          case 1:
            orientation = 1;
            break;
          case 2:
            orientation = 2;
            break;
          default:
            orientation = 0;
        }
      }

      if (json.has("click_destination_urls"))
      {
        // getClickDestinationUrl and getDeeplinkUrl look entries up by package name; the getFirst
        // variants take any one entry.
        clickDestinationUrls = JsonUtils.toStringMap(json.getJSONObject("click_destination_urls"));
      }

      if (json.has("deeplink_urls"))
      {
        deeplinkUrls = JsonUtils.toStringMap(json.getJSONObject("deeplink_urls"));
      }

      if (json.has("viewability_url"))
      {
        viewabilityUrl = json.getString("viewability_url");
      }

      if (json.has("viewability_urls"))
      {
        // A new set replaces any earlier one instead of adding to it.
        viewabilityUrls = new HashSet<>();
        JSONArray jsonArray = json.getJSONArray("viewability_urls");
        for (int i = 0; i < jsonArray.length(); i++)
        {
          viewabilityUrls.add(jsonArray.getString(i));
        }
      }

      if (json.has("page_view_urls"))
      {
        pageViewUrls = new HashSet<>();
        JSONArray jsonArray = json.getJSONArray("page_view_urls");
        for (int i = 0; i < jsonArray.length(); i++)
        {
          pageViewUrls.add(jsonArray.getString(i));
        }
      }

      if (json.has("click_url"))
      {
        clickUrl = json.getString("click_url");
      }

      if (json.has("back_to_application_url"))
      {
        backToApplicationUrl = json.getString("back_to_application_url");
      }

      // Read on every parse: a missing key resets this to true, unlike the keyed fields above,
      // which keep their old values.
      useExternalBrowser = json.optBoolean("use_external_browser", true);

      overviewMode = json.optBoolean("overview_mode", false);

      // A missing key gives null rather than an empty string.
      adRequestId = json.optString("ad_request_id", null);
    }
    catch (JSONException e)
    {
      throw new ParseFailure("Invalid JsonMapping for Advertisement", e);
    }

  }

  public JSONObject parseToJSON()
  {
    JSONObject json = new JSONObject();

    try
    {
      if (campaignIdValue != null)
      {
        json.put("campaign_id", campaignIdValue);
      }

      if (creativeId != null)
      {
        json.put("creative_id", creativeId);
      }

      if (adSize != null)
      {
        json.put("size", adSize.parseToJSON());
      }

      // responsive and orientation are always written, even at their defaults.
      json.put("responsive", responsive);

      json.put("orientation", orientation);

      if (clickDestinationUrls != null)
      {
        json.put("click_destination_urls", new JSONObject(clickDestinationUrls));
      }

      if (deeplinkUrls != null)
      {
        json.put("deeplink_urls", new JSONObject(deeplinkUrls));
      }

      if (viewabilityUrl != null)
      {
        json.put("viewability_url", viewabilityUrl);

      }

      // An empty set is left out, so parsing the result back gives null instead of an empty set.
      if (viewabilityUrls != null && !viewabilityUrls.isEmpty())
      {
        JSONArray jsonArray = new JSONArray();

        for (String url : viewabilityUrls)
        {
          jsonArray.put(url);
        }

        json.put("viewability_urls", jsonArray);
      }

      if (pageViewUrls != null && !pageViewUrls.isEmpty())
      {
        JSONArray jsonArray = new JSONArray();

        for (String url : pageViewUrls)
        {
          jsonArray.put(url);
        }

        json.put("page_view_urls", jsonArray);
      }

      if (clickUrl != null)
      {
        json.put("click_url", clickUrl);

      }

      if (backToApplicationUrl != null)
      {
        json.put("back_to_application_url", backToApplicationUrl);
      }

      // Only the non-default false is written; parsing restores true when the key is absent, so
      // the round trip keeps the value.
      if (!useExternalBrowser)
      {
        json.put("use_external_browser", useExternalBrowser);
      }

      // Likewise written only when true, matching the false default on parsing.
      if (overviewMode)
      {
        json.put("overview_mode", overviewMode);
      }

      if (adRequestId != null)
      {
        json.put("ad_request_id", adRequestId);
      }
    }
    catch (JSONException | ParseFailure e)
    {
    }

    // Errors above are swallowed, so the result may lack the keys after the failing one; unitType
    // and timestamp are never included.
    return json;

  }

  /**
   * The type of the Ad content.
   *
   * @return Content type of the Ad.
   */
  public abstract String getContentType();

  // Setters and Getters
  public String getUnitType()
  {
    return unitType;
  }

  public Dimensions getAdSize()
  {
    return adSize;
  }

  public String getBackToApplicationUrl()
  {
    return backToApplicationUrl;
  }

  public String getClickUrl()
  {
    return clickUrl;
  }

  public String getViewabilityUrl()
  {
    return viewabilityUrl;
  }

  public Set<String> getViewabilityUrls()
  {
    return viewabilityUrls;
  }

  public Set<String> getPageViewUrls()
  {
    return pageViewUrls;
  }

  public String getCampaignId()
  {
    return campaignIdValue;
  }

  public String getCreativeId()
  {
    return creativeId;
  }

  public String getFirstClickDestinationUrl()
  {
    return firstUrlOf(clickDestinationUrls);
  }

  public String getFirstDeeplinkUrl()
  {
    return firstUrlOf(deeplinkUrls);
  }

  public String getClickDestinationUrl(String externalPackageName)
  {
    return urlFor(clickDestinationUrls, externalPackageName);
  }

  public String getDeeplinkUrl(String externalPackageName)
  {
    return urlFor(deeplinkUrls, externalPackageName);
  }

  public boolean isResponsive()
  {
    return responsive;
  }

  public int getOrientation()
  {
    return orientation;
  }

  public String getAdRequestId()
  {
    return adRequestId;
  }

  public void setAdRequestId(String adRequestId)
  {
    this.adRequestId = adRequestId;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public abstract boolean isFullScreen();

  public boolean usesExternalBrowser()
  {
    return useExternalBrowser;
  }

  public boolean isOverviewMode()
  {
    return overviewMode;
  }

  @Override
  public String toString()
  {
    return "Ad [AdId:" + getCampaignId() + "], [ContentType:" + getContentType() + " ]";
  }

  private String firstUrlOf(HashMap<String, String> map)
  {
    // HashMap has no defined order, so the "first" URL is whichever entry the key iterator yields
    // first; null for a missing or empty map.
    return map != null && !map.isEmpty() ? map.get(map.keySet().iterator().next()) : null;
  }

  private String urlFor(HashMap<String, String> map, String key)
  {
    // Null when the map is missing or has no entry for the key.
    return map != null ? map.get(key) : null;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }

    // Exact class comparison makes ads of different subclasses unequal even with identical fields.
    if (o == null || this.getClass() != o.getClass())
    {
      return false;
    }

    Advertisement advertisement = (Advertisement) o;

    if (adRequestId != null ? !adRequestId.equals(advertisement.adRequestId) : advertisement.adRequestId != null)
    {
      return false;
    }

    // Two ads parsed from the same JSON differ here when given different timestamps.
    if (timestamp != advertisement.timestamp)
    {
      return false;
    }

    if (responsive != advertisement.responsive)
    {
      return false;
    }

    if (orientation != advertisement.orientation)
    {
      return false;
    }

    if (useExternalBrowser != advertisement.useExternalBrowser)
    {
      return false;
    }

    if (overviewMode != advertisement.overviewMode)
    {
      return false;
    }

    if (campaignIdValue != null ? !campaignIdValue.equals(advertisement.campaignIdValue) : advertisement.campaignIdValue != null)
    {
      return false;
    }

    if (creativeId != null ? !creativeId.equals(advertisement.creativeId) : advertisement.creativeId != null)
    {
      return false;
    }

    if (unitType != null ? !unitType.equals(advertisement.unitType) : advertisement.unitType != null)
    {
      return false;
    }

    if (adSize != null ? !adSize.equals(advertisement.adSize) : advertisement.adSize != null)
    {
      return false;
    }

    if (clickDestinationUrls != null ? !clickDestinationUrls.equals(advertisement.clickDestinationUrls) : advertisement.clickDestinationUrls != null)
    {
      return false;
    }

    if (deeplinkUrls != null ? !deeplinkUrls.equals(advertisement.deeplinkUrls) : advertisement.deeplinkUrls != null)
    {
      return false;
    }

    if (viewabilityUrl != null ? !viewabilityUrl.equals(advertisement.viewabilityUrl) : advertisement.viewabilityUrl != null)
    {
      return false;
    }

    if (viewabilityUrls != null ? !viewabilityUrls.equals(advertisement.viewabilityUrls) : advertisement.viewabilityUrls != null)
    {
      return false;
    }

    if (pageViewUrls != null ? !pageViewUrls.equals(advertisement.pageViewUrls) : advertisement.pageViewUrls != null)
    {
      return false;
    }

    if (clickUrl != null ? !clickUrl.equals(advertisement.clickUrl) : advertisement.clickUrl != null)
    {
      return false;
    }

    return backToApplicationUrl != null ? backToApplicationUrl.equals(advertisement.backToApplicationUrl) : advertisement.backToApplicationUrl == null;
  }

  @Override
  public int hashCode()
  {
    // Combines, with the usual multiplier 31, a subset of the fields compared in equals plus
    // getContentType(); unitType, adSize, responsive, orientation and the two flags do not enter
    // the hash.
    int result = campaignIdValue != null ? campaignIdValue.hashCode() : 0;
    result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
    result = 31 * result + getContentType().hashCode();
    result = 31 * result + (clickDestinationUrls != null ? clickDestinationUrls.hashCode() : 0);
    result = 31 * result + (deeplinkUrls != null ? deeplinkUrls.hashCode() : 0);
    result = 31 * result + (viewabilityUrl != null ? viewabilityUrl.hashCode() : 0);
    result = 31 * result + (viewabilityUrls != null ? viewabilityUrls.hashCode() : 0);
    result = 31 * result + (pageViewUrls != null ? pageViewUrls.hashCode() : 0);
    result = 31 * result + (clickUrl != null ? clickUrl.hashCode() : 0);
    result = 31 * result + (backToApplicationUrl != null ? backToApplicationUrl.hashCode() : 0);
    result = 31 * result + (adRequestId != null ? adRequestId.hashCode() : 0);
    // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }
}
