/*
 * Parses a notification ad from a JSON object into plain fields and writes those fields back out,
 * on top of a base model that handles the common keys. Both directions call the superclass first,
 * so the base keys are handled before this class adds the title, description, URLs, markup and the
 * sound and vibration flags. Reading applies one rule: when no icon URL is given, the image URL
 * moves into the icon slot and the image slot is cleared. The getters return the parsed values as
 * stored, and setTitle is the only mutator.
 */
package com.nornera.android.ads.models;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers query methods for a unique data model containing the information about a Notification Ad.
 */
@ApiAccess
@SuppressWarnings("unused")
public class NotificationAd extends Advertisement
{

    private final static long serialVersionUID = 5383736211745408229L;

    private String title;

    private String description;

    private String iconUrl;

    private String imageUrl;

    // External URL of the ad.
    private String htmlUrl;

    // Inline HTML markup of the ad.
    private String html;

    private boolean soundEnabled;

    private boolean vibrationEnabled;

    public NotificationAd(JSONObject jsonObject) throws ParseFailure
    {
        // The same "notification" string is what getContentType returns.
        super(jsonObject, "notification");
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws ParseFailure
    {
        // Base keys are parsed first; the lines below then read only this type's own keys from the
        // same object.
        super.parseFromJSON(jsonObject);

        // The explicit null fallback makes a missing key give null, not an empty string.
        this.title = jsonObject.optString("title", null);
        this.description = jsonObject.optString("description",
                null);
        this.htmlUrl = jsonObject.optString("html_url", null);

        try
        {
            // The has check skips absent markup; if getString still throws, the exception is
            // swallowed and html keeps its previous value.
            if (jsonObject.has("markup"))
            {
                this.html = jsonObject.getString("markup");
            }
        } catch (JSONException e)
        {
            // No markup found for this ad.
        }

        // Both flags default to true, so an ad without these keys sounds and vibrates.
        this.soundEnabled = jsonObject.optBoolean("sound_enabled",
                true);
        this.vibrationEnabled = jsonObject
                .optBoolean("vibration_enabled", true);

        this.iconUrl = jsonObject.optString("icon_url", null);
        this.imageUrl = jsonObject.optString("image_url", null);

        // Without an icon, the image is used as the icon instead.
        if (this.iconUrl == null)
        {
            this.iconUrl = imageUrl;
            this.imageUrl = null;
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        // Starts from the base object; putOpt below leaves out any key whose value is null, such
        // as an unset title.
        JSONObject json = super.parseToJSON();

        try
        {
            json.putOpt("title", this.title);
            json.putOpt("description", this.description);
            json.putOpt("icon_url", this.iconUrl);
            json.putOpt("image_url", this.imageUrl);
            json.putOpt("html_url", this.htmlUrl);
            json.putOpt("markup", this.html);

            // The booleans are boxed and always written, including their default true.
            json.putOpt("sound_enabled", this.soundEnabled);
            json.putOpt("vibration_enabled",
                    this.vibrationEnabled);
        } catch (Exception e)
        {
            // We won't do anything. We received a pre-built JSON object that shouldn't cause
            // any type of error.
        }

        // Returned even if a put failed, holding whatever keys were added before the failure.
        return json;
    }

    @Override
    public String getContentType()
    {
        return "notification";
    }

    @Override
    public boolean isFullScreen()
    {
        return false;
    }

    /**
     * Gets the url to the notification icon resource.
     *
     * @return The icon url.
     */
    public String getIconUrl()
    {
        // After parsing, this may hold the image URL when the JSON had no icon_url.
        return iconUrl;
    }

    /**
     * Gets the url to the notification resource image.
     *
     * @return The image url.
     */
    public String getImageUrl()
    {
        // Null whenever parsing moved the image URL into the icon slot.
        return this.imageUrl;
    }

    /**
     * Gets the title of the notification.
     *
     * @return The title.
     */
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        // The new title is what parseToJSON writes afterwards.
        this.title = title;
    }

    /**
     * Gets the description of the notification.
     *
     * @return The description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets the URL of the ad that should be opened when the user clicks the Notification. If the
     * HTML is set for this ad, it can be used to avoid opening an external link.
     *
     * @return The ad URL.
     *
     * @see #getHtml()
     */
    public String getHtmlUrl()
    {
        return htmlUrl;
    }

    /**
     * This HTML should be used to if the user clicks on the Notification. If this is not set, the
     * developer should build the user experience without this HTML to avoid poor performance and
     * increase the user/ad experience. Then, the {@link #getHtmlUrl()} method should be used.
     *
     * @return The ad HTML.
     */
    public String getHtml()
    {
        // Null when the JSON had no markup key.
        return html;
    }

    /**
     * Whether sound is enabled to trigger the notification.
     *
     * @return True if enabled, false otherwise.
     */
    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    /**
     * Whether vibration is enabled to trigger the notification.
     *
     * @return True if enabled, false otherwise.
     */
    public boolean isVibrationEnabled()
    {
        return vibrationEnabled;
    }
}
