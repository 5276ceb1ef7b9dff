/*
 * Holds the settings a caller fills in before asking for a notification ad: icon resource id,
 * permission-prompt flag, ad unit id and channel id. A new instance starts with the fixed default
 * icon id, no ad unit, no channel and prompting off. Setters overwrite values without checks, so
 * any int, and any string including null, is stored as given.
 */
package com.nornera.android.ads.notification;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class NotificationAdRequest
{

    // =============================================================================================
    // Default fields and constants
    // =============================================================================================

    static final int DEFAULT_NOTIFICATION_ICON = 17301651;

    // =============================================================================================
    // Instance fields and constants
    // =============================================================================================

    /**
     * The notification icon. If this property isn't set, a default notification icon is used.
     */
    private int notificationIconResourceId;

    /**
     * Whether the SDK should automatically ask for permission to send notifications when the app is
     * not enabled or explicitly denied by the user. Set to false by default.
     */
    private boolean askForPermissionEnabled = false;

    /**
     * The adUnitId to track this ad unit.
     */
    private String adUnitId;

    /**
     * The id of the channel this ad unit should be configured to send notifications to.
     */
    private String channelId;

    // =============================================================================================
    // Constructors
    // =============================================================================================

    public NotificationAdRequest()
    {
        // Set here so that a request left untouched still carries an icon id;
        // setNotificationIconResourceId replaces it.
        this.notificationIconResourceId = DEFAULT_NOTIFICATION_ICON;
        // Explicitly null; channelId is not set here and also starts null.
        this.adUnitId = null;
    }

    // =============================================================================================
    // Accessors
    // =============================================================================================

    public String getAdUnitId()
    {
        // Null until setAdUnitId is called.
        return this.adUnitId;
    }

    /**
     * Sets the adUnitId for this request instance.
     *
     * @param adUnitId The adUnitId.
     */
    public void setAdUnitId(String adUnitId)
    {
        // No validation; null or empty strings are kept as they are.
        this.adUnitId = adUnitId;
    }

    /**
     * @return The notification icon resource id.
     */
    public int getNotificationIconResourceId()
    {
        // Returns the default id unless the setter changed it.
        return this.notificationIconResourceId;
    }

    /**
     * Sets the notification icon resource id. If this property is not set, a default icon is used.
     *
     * @param idResource The resource id from the notification icon.
     */
    public void setNotificationIconResourceId(int idResource)
    {
        // Any int is accepted, including zero; nothing here checks that it names an existing
        // resource.
        this.notificationIconResourceId = idResource;
    }

    /**
     * @return True if should automatically ask for notification permission, false otherwise.
     */
    public boolean isAskForPermissionEnabled()
    {
        // False unless set, from the field initializer.
        return this.askForPermissionEnabled;
    }

    /**
     * Sets whether the notification manager should automatically ask for notification permission if
     * not enabled by the user. Default: false.
     *
     * @param askForPermission True if should ask for permission, false otherwise.
     */
    public void setAskForPermissionEnabled(boolean askForPermission)
    {
        this.askForPermissionEnabled = askForPermission;
    }

    /**
     * @return The channel identifier.
     */
    public String getChannelId()
    {
        // Null until setChannelId is called, since the constructor does not set it.
        return this.channelId;
    }

    /**
     * Sets the channel identifier this ad unit should send notifications to.
     *
     * @param channelId The channel identifier
     */
    public void setChannelId(String channelId)
    {
        // Stored unchanged, null included.
        this.channelId = channelId;
    }
}
