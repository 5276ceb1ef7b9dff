/*
 * Adds video data to an Advertisement: the video link, duration, skip delay, pre-roll and
 * post-roll markup, sound and streaming switches, tracking links and an optional banner.
 * parseFromJSON reads each optional key after the superclass has parsed and builds
 * VideoTrackingUrls and NativeAdAssets from nested objects. parseToJSON writes these back onto the
 * superclass's JSON. The two switches are always written, as false when never parsed, while the
 * other fields are written only when non-null.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAd extends Advertisement {
  /**
   * Public for tests, so these five fields can be changed without going through parseFromJSON.
   */
  @VisibleForTesting public String videoUrl;
  @VisibleForTesting public Integer videoDuration;
  @VisibleForTesting public String postRollMarkup;
  @VisibleForTesting public String preRollMarkup;
  @VisibleForTesting public Integer timeToSkip;

  private VideoTrackingUrls trackingUrls;
  private NativeAdAssets banner;
  private boolean autoplaySoundEnabled;
  private boolean streamEnabled;

  public VideoAd(JSONObject jsonObject, String placementType) throws ParseFailure {
    super(jsonObject, placementType);
  }

  /**
   * Fields read before a failing key keep their new values. getInt and getBoolean throw when a
   * present value cannot be read as that type, such as JSON null, and that fails the whole parse.
   */
  @Override public void parseFromJSON(JSONObject json) throws ParseFailure {
    super.parseFromJSON(json);
    try {
      if (json.has("video_url")) {
        this.videoUrl = json.getString("video_url");
      }
      if (json.has("video_duration")) {
        // getInt drops any fraction, so a duration of 15.7 becomes 15.
        this.videoDuration = json.getInt("video_duration");
      }
      if (json.has("time_to_skip")) {
        this.timeToSkip = json.getInt("time_to_skip");
      }
      if (json.has("post_roll_markup")) {
        this.postRollMarkup = json.getString("post_roll_markup");
      }
      if (json.has("pre_roll_markup")) {
        this.preRollMarkup = json.getString("pre_roll_markup");
      }
      if (json.has("autoplay_sound_enabled")) {
        this.autoplaySoundEnabled = json.getBoolean("autoplay_sound_enabled");
      }
      if (json.has("stream")) {
        this.streamEnabled = json.getBoolean("stream");
      }
      // Nested values must be JSON objects, or getJSONObject throws. Their contents are parsed by
      // the constructors of the nested types.
      if (json.has("video_tracking_urls")) {
        this.trackingUrls =
            new VideoTrackingUrls(json.getJSONObject("video_tracking_urls"));
      }
      if (json.has("video_banner")) {
        this.banner = new NativeAdAssets(json.getJSONObject("video_banner"));
      }
    } catch (JSONException e) {
      // The ParseFailure carries the JSONException's stack trace, but not its message or cause.
      ParseFailure parseFailure = new ParseFailure("Invalid JsonMapping for VideoAd");
      parseFailure.setStackTrace(e.getStackTrace());
      throw parseFailure;
    }
  }

  /**
   * The catch takes any Exception, so a failure in a nested parseToJSON is dropped too. Keys put
   * before the failure stay in the result.
   */
  @Override public JSONObject parseToJSON() {
    JSONObject jsonObject = super.parseToJSON();
    try {
      if (videoUrl != null) {
        jsonObject.put("video_url", videoUrl);
      }
      if (videoDuration != null) {
        jsonObject.put("video_duration", videoDuration);
      }
      if (timeToSkip != null) {
        jsonObject.put("time_to_skip", timeToSkip);
      }
      if (postRollMarkup != null) {
        jsonObject.put("post_roll_markup", postRollMarkup);
      }
      if (preRollMarkup != null) {
        jsonObject.put("pre_roll_markup", preRollMarkup);
      }
      // Written even when false, so the output always has these two keys.
      jsonObject.put("autoplay_sound_enabled", autoplaySoundEnabled);
      jsonObject.put("stream", streamEnabled);
      if (trackingUrls != null) {
        jsonObject.put("video_tracking_urls", trackingUrls.parseToJSON());
      }
      if (banner != null) {
        jsonObject.put("video_banner", banner.parseToJSON());
      }
    } catch (Exception ignored) {
    }
    return jsonObject;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public String getPostRollMarkup() {
    return postRollMarkup;
  }

  public String getPreRollMarkup() {
    return preRollMarkup;
  }

  public Integer getVideoDuration() {
    return videoDuration;
  }

  @Override public String getContentType() {
    return "video";
  }

  /**
   * Always true, and the content type is always "video", whatever placement type was passed to the
   * constructor.
   */
  @Override public boolean isFullScreen() {
    return true;
  }

  public Integer getTimeToSkip() {
    return timeToSkip;
  }

  public VideoTrackingUrls getTrackingUrls() {
    return trackingUrls;
  }

  /**
   * Null when the parsed JSON had no video_banner key.
   */
  @Nullable public NativeAdAssets getBanner() {
    return banner;
  }

  public boolean isAutoplaySoundEnabled() {
    return autoplaySoundEnabled;
  }

  public boolean isStreamEnabled() {
    return streamEnabled;
  }
}
