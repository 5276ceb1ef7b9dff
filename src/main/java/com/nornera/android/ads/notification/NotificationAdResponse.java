/*
 * Wraps a parsed notification ad together with its icon and image bitmaps, and exposes what a
 * caller needs to build and handle a notification. Most getters read straight through to the
 * NotificationAd model at call time, so later changes to the model, such as setTitle, show up
 * here. Two actions sit on top: registerImpression hands the context to a helper built once in the
 * constructor around the same model, and performClick builds parameters from the model and starts
 * AdActivity with them, reporting any failure instead of throwing.
 */
package com.nornera.android.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.private_.AdClickFragment;
import com.nornera.android.ads.private_.AdRegistrationManager;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * Class that represents an ad response.
 */
@ApiAccess
public final class NotificationAdResponse
{

    // =============================================================================================
    // Static fields and constants
    // =============================================================================================

    private static final String TAG = com.nornera.android.core.log.LogTags.forClass(NotificationAdResponse.class);

    // =============================================================================================
    // Instance fields and constants
    // =============================================================================================

    private final Bitmap icon;

    /**
     * Both bitmaps are kept exactly as passed in; nothing here loads or checks them.
     */
    private final Bitmap image;

    /**
     * Every delegating getter dereferences this, so a null model makes them throw
     * NullPointerException.
     */
    private final NotificationAd notificationAd;

    /**
     * Created once per response and bound to the model, so every registerImpression call goes
     * through the same instance.
     */
    private final AdRegistrationManager visualizationPerformer;

    /**
     * Receives every Throwable caught in performClick.
     */
    private final com.nornera.android.common.private_.ErrorNotifier errorNotifier;

    // =============================================================================================
    // Constructors
    // =============================================================================================

    public NotificationAdResponse(NotificationAd notificationAd, Bitmap icon, Bitmap image)
    {
        this.icon = icon;
        this.image = image;
        this.notificationAd = notificationAd;
        // Reads the model field assigned just above, so that assignment must come first.
        this.visualizationPerformer = new AdRegistrationManager(this.notificationAd);
        this.errorNotifier = CommonServices.getErrorNotifier();
    }

    // =============================================================================================
    // Public methods
    // =============================================================================================

    /**
     * Gets the icon bitmap retrieved and ready to use in the notification builder.
     *
     * @return The icon bitmap.
     */
    public Bitmap getIcon()
    {
        return icon;
    }

    /**
     * Gets the image bitmap retrieved and ready to use in the notification builder.
     *
     * @return The image bitmap.
     */
    public Bitmap getImage()
    {
        return image;
    }

    /**
     * Gets the Notification Ad Model instance.
     *
     * @return The model instance.
     *
     * @see NotificationAd
     */
    public NotificationAd getNotificationAd()
    {
        return notificationAd;
    }

    /**
     * Gets the url to the notification icon resource.
     *
     * @return The icon url.
     *
     * @see NotificationAd#getIconUrl()
     */
    public String getIconUrl()
    {
        // May return the image URL, since parsing moves it into the icon slot when no icon_url was
        // given.
        return this.notificationAd.getIconUrl();
    }

    /**
     * Gets the url to the notification resource image.
     *
     * @return The image url.
     *
     * @see NotificationAd#getImageUrl()
     */
    public String getImageUrl()
    {
        // Null when that move happened during parsing.
        return this.notificationAd.getImageUrl();
    }

    /**
     * Gets the title of the notification.
     *
     * @return The title.
     *
     * @see NotificationAd#getTitle()
     */
    public String getTitle()
    {
        return this.notificationAd.getTitle();
    }

    /**
     * Gets the description of the notification.
     *
     * @return The description.
     *
     * @see NotificationAd#getDescription()
     */
    public String getDescription()
    {
        return this.notificationAd.getDescription();
    }

    /**
     * Gets the URL of the ad that should be opened when the user clicks the Notification. If the
     * HTML is set for this ad, it can be used to avoid opening an external link.
     *
     * @return The ad URL.
     *
     * @see NotificationAd#getHtmlUrl()
     */
    public String getHtmlUrl()
    {
        return this.notificationAd.getHtmlUrl();
    }

    /**
     * This HTML should be used to if the user clicks on the Notification. If this is not set, the
     * developer should build the user experience without this HTML to avoid poor performance and
     * increase the user/ad experience. Then, the {@link #getHtmlUrl()} method should be used.
     *
     * @return The ad HTML.
     *
     * @see NotificationAd#getHtml()
     */
    public String getHtmlContent()
    {
        // Null when the ad JSON had no markup key; it reads the model's getHtml under a different
        // name.
        return this.notificationAd.getHtml();
    }

    /**
     * Gets the external url for this notification. The content url is a URL to an external resource
     * (outside app) that should be opened whenever the user clicks the Ad.
     *
     * @return The URL or null if none set.
     */
    public String getContentUrl()
    {
        // Read from the base model rather than from NotificationAd's own fields.
        return notificationAd.getFirstClickDestinationUrl();
    }

    /**
     * Gets the internal url for this notification. The deeplink url is a URL to an internal resource
     * (inside app) associated to this ad.
     *
     * @return The URL or null if none set.
     */
    public String getDeeplinkUrl()
    {
        // Same source as getContentUrl, the base model.
        return notificationAd.getFirstDeeplinkUrl();
    }

    /**
     * Whether vibration is enabled to trigger the notification.
     *
     * @return True if enabled, false otherwise.
     *
     * @see NotificationAd#isVibrationEnabled()
     */
    public boolean isVibrationEnabled()
    {
        // Reads the model flag, which is true when the JSON omitted it.
        return this.notificationAd.isVibrationEnabled();
    }

    /**
     * Performs a click on this {@link NotificationAdResponse} object.
     */
    public void performClick(Context context)
    {
        try
        {
            // The click target comes from the model with an empty string as the second argument; it
            // is then passed with the model to the click launcher, whose parameters are handed to
            // AdActivity.startActivity.
            com.nornera.android.ads.core.ClickTarget clickTarget = com.nornera.android.ads.core.ClickTarget.fromAdvertisement(notificationAd, "");
            AdActivity.startActivity(context, AdClickFragment.newLauncher(notificationAd, clickTarget).createParams());
        } catch (Throwable t)
        {
            // Any Throwable, Errors included, is reported with this class's tag and the ads module
            // and then dropped, so a click never throws to the caller.
            errorNotifier.notifyError(TAG, t, AdsModules.adsModule);
        }
    }

    /**
     * This method should be called whenever the notification is shown to the user.
     *
     * @param context The application context.
     */
    public void registerImpression(Context context)
    {
        // Delegates to the performer built in the constructor; nothing here stops repeated calls,
        // so each one is passed on.
        visualizationPerformer.register(context);
    }
}
