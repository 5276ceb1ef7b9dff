/*
 * Holds a native ad's title, description, highlight text, icon and image links, call to action,
 * expiration text and rating on top of the common Advertisement fields. parseFromJSON reads these
 * as optional snake_case keys after the superclass has parsed its own. parseToJSON writes the same
 * keys onto the superclass's JSON, leaving out every null field. Keys that were absent or JSON
 * null in the input are therefore absent from the output.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdvertisement extends Advertisement {
  private String title;
  private String description;
  private String highlightText;
  private String iconUrl;
  private String imageUrl;
  private String callToAction;
  private String expirationText;
  private Double rating;

  /**
   * Leaves every native field null, so parseToJSON adds none of them.
   */
  public NativeAdvertisement() {
  }

  public NativeAdvertisement(JSONObject jsonObject) throws ParseFailure {
    super(jsonObject, "native");
  }

  /**
   * The superclass parses first, so its ParseFailure comes before any native key is read. Fields
   * read before a failing key keep their new values.
   */
  @Override public void parseFromJSON(JSONObject json) throws ParseFailure {
    super.parseFromJSON(json);

    try {
      // A missing key or a JSON null leaves the field as it was, so parsing again does not clear a
      // value from an earlier parse.
      if (json.has("title") && !json.isNull("title")) {
        this.title = json.getString("title");
      }
      if (json.has("description") && !json.isNull("description")) {
        this.description = json.getString("description");
      }
      if (json.has("highlight_text") && !json.isNull("highlight_text")) {
        this.highlightText = json.getString("highlight_text");
      }
      if (json.has("icon_url") && !json.isNull("icon_url")) {
        this.iconUrl = json.getString("icon_url");
      }
      if (json.has("image_url") && !json.isNull("image_url")) {
        this.imageUrl = json.getString("image_url");
      }
      if (json.has("call_to_action") && !json.isNull("call_to_action")) {
        this.callToAction = json.getString("call_to_action");
      }
      if (json.has("expiration_text") && !json.isNull("expiration_text")) {
        this.expirationText = json.getString("expiration_text");
      }
      // Rating has no isNull check, so a JSON null rating makes getDouble throw and the parse
      // fails. A numeric string such as "4.5" is accepted.
      if (json.has("rating")) {
        this.rating = json.getDouble("rating");
      }

    } catch (JSONException e) {
      // Any JSONException, such as a non-numeric rating, is rethrown as ParseFailure with the
      // original exception as its cause.
      throw new ParseFailure("Invalid JsonMapping for Advertisement", e);
    }
  }

  /**
   * Of these puts, only a NaN or infinite rating can throw. Rating is written last, so all earlier
   * keys are already in the returned object when that happens.
   */
  @Override public JSONObject parseToJSON() {
    JSONObject jsonObject = super.parseToJSON();
    try {
      if (title != null) {
        jsonObject.put("title", title);
      }
      if (description != null) {
        jsonObject.put("description", description);
      }
      if (highlightText != null) {
        jsonObject.put("highlight_text", highlightText);
      }
      if (iconUrl != null) {
        jsonObject.put("icon_url", iconUrl);
      }
      if (imageUrl != null) {
        jsonObject.put("image_url", imageUrl);
      }
      if (callToAction != null) {
        jsonObject.put("call_to_action", callToAction);
      }
      if (expirationText != null) {
        jsonObject.put("expiration_text", expirationText);
      }
      if (rating != null) {
        jsonObject.put("rating", rating);
      }
    } catch (JSONException ignored) {
    }
    return jsonObject;
  }

  /**
   * Always "native", whatever placement type the JSON constructor passed to the superclass.
   */
  @Override public String getContentType() {
    return "native";
  }

  @Override public boolean isFullScreen() {
    return false;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getHighlightText() {
    return highlightText;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getCallToAction() {
    return callToAction;
  }

  public String getExpirationText() {
    return expirationText;
  }

  public Double getRating() {
    return rating;
  }
}
