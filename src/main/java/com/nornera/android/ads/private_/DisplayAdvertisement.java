/*
 * Display ad whose content is an HTML markup string, added on top of the base advertisement's JSON
 * mapping. Parsing runs the base fields first and then reads the optional markup, and serialising
 * adds markup to the base JSON when it is set. It reports the "display" content type, is never
 * full screen, and hasMraidScript checks the markup through HtmlUtils.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.util.HtmlUtils;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAdvertisement
        extends Advertisement
{

  // Fields
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public String markup;

  // Constructors
  public DisplayAdvertisement()
  {
  }

  public DisplayAdvertisement(JSONObject json, String unitType) throws ParseFailure
  {
    super(json, unitType);
  }

  // Override Public Methods and Implementation

  @Override
  public void parseFromJSON(JSONObject json) throws ParseFailure
  {
    super.parseFromJSON(json);
    try
    {

      if (json.has("markup"))
      {
        markup = json.getString("markup");
      }

    }
    catch (JSONException e)
    {
      // The new ParseFailure copies the JSONException's stack trace but does not keep the
      // exception itself as its cause.
      ParseFailure exception = new ParseFailure("Invalid JsonMapping for Advertisement");
      exception.setStackTrace(e.getStackTrace());
      throw exception;
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject json = super.parseToJSON();
    try
    {
      if (markup != null)
      {
        json.put("markup", markup);
      }
    }
    catch (Exception e)
    {
    }

    // A failure adding markup is ignored and the base JSON is returned without it.
    return json;
  }

  @Override
  public String getContentType()
  {
    return "display";
  }

  @Override
  public boolean isFullScreen()
  {
    return false;
  }

  // Public Methods and Implementation
  public String getMarkup()
  {
    return markup;
  }

  public boolean hasMraidScript()
  {
    // markup may be null here when the parsed JSON had no markup key.
    return HtmlUtils.containsMraidScript(markup);
  }
}
